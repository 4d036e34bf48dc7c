package com.bratano.app.data;

/**
 * Extend SyncGroupListenerAdapter to override just the callbacks you need; the adapter leaves the
 * others empty.
 */
public interface SyncGroupListener {

    /**
     * Called when the store's row collection is updated.
     */
    void onStoreChanged();

    /**
     * Called whenever there is an exception in the Store.
     */
    void onStoreError();

    /**
     * Called when the state of a sync group changes.
     */
    void onSyncGroupStateChanged(SyncGroupRow syncGroupRow, String reason);

    /**
     * Called when progress on current packages has been made.
     * @param whitelistedCount number of whitelisted packages in this batch
     * @param foundCount total number of packages in this batch
     */
    void onProgress(int whitelistedCount, int foundCount);
}
