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
    void onSyncGroupStateChanged(SyncGroupRow syncGroupRow, String packageName);

    /**
     * Called when progress on current packages has been made.
     * @param progressCount number of packages finished
     * @param totalCount total number of packages in this batch
     */
    void onProgress(int progressCount, int totalCount);
}
