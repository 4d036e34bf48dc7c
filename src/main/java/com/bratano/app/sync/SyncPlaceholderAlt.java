/*
 * An empty class with no fields or methods.
 */
package com.bratano.app.sync;

class SyncPlaceholderAlt
{
}
