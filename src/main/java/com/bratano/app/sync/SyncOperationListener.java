/*
 * Callback that operations call on finish or cancel, passing themselves and their id.
 */
package com.bratano.app.sync;

interface SyncOperationListener {

    public abstract void onChanged(SyncOperation syncOperation, String s);
}
