/*
 * Implements every SyncGroupListener callback as an empty method, so a subclass overrides only the
 * callbacks it needs.
 */
package com.bratano.app.data;

public class SyncGroupListenerAdapter implements SyncGroupListener {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStoreChanged() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStoreError() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSyncGroupStateChanged(SyncGroupRow syncGroupRow, String reason) {

    }

    @Override
    public void onProgress(int whitelistedCount, int foundCount) {

    }
}
