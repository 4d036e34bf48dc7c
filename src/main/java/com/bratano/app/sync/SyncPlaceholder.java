/*
 * An empty class that declares no members or behavior.
 */
package com.bratano.app.sync;

class SyncPlaceholder
{
}
