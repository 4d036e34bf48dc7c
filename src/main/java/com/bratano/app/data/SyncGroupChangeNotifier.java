package com.bratano.app.data;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every store listener that one group changed, passing the group and reason given at
 * construction.
 */
class SyncGroupChangeNotifier implements Runnable {
    final SyncGroupStore mStore;
    final SyncGroupRow mGroup;
    final String mReason;

    SyncGroupChangeNotifier(SyncGroupStore store, SyncGroupRow group, String reason) {
        mStore = store;
        mGroup = group;
        mReason = reason;
    }

    public final void run() {
        for (SyncGroupListener listener : (CopyOnWriteArrayList<SyncGroupListener>) mStore.listeners) {
            listener.onSyncGroupStateChanged(mGroup, mReason);
        }
    }
}
