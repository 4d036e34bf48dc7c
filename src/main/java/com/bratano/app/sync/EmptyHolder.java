/*
 * Declares a public final class with no members of its own.
 */
package com.bratano.app.sync;

public final class EmptyHolder {

}
