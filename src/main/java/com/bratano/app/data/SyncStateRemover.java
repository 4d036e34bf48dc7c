/*
 * Done callback that addSyncState registers on each sync state: call removes that state's id from
 * the store's map under the store's lock and returns null.
 */
package com.bratano.app.data;

import java.util.concurrent.Callable;

class SyncStateRemover implements Callable {
    final ProgressStore mProgressStore;
    final String mSyncId;

    SyncStateRemover(ProgressStore progressStore, String syncId) {
        this.mProgressStore = progressStore;
        this.mSyncId = syncId;
    }

    public final Object call() {

        return removeSyncState();
    }

    public final Void removeSyncState() {
        synchronized (mProgressStore.mLock) {
            mProgressStore.mSyncStates.remove(mSyncId);
        }
        return null;
    }
}
