package com.bratano.app.data;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every store listener that one group changed, passing the group and name given at
 * construction.
 */
class SyncGroupChangeNotifier implements Runnable {
    final SyncGroupStore mStore;
    final SyncGroupRow mGroup;
    final String mName;

    SyncGroupChangeNotifier(SyncGroupStore store, SyncGroupRow group, String name) {
        mStore = store;
        mGroup = group;
        mName = name;
    }

    public final void run() {
        for (SyncGroupListener listener : (CopyOnWriteArrayList<SyncGroupListener>) mStore.listeners) {
            listener.onSyncGroupStateChanged(mGroup, mName);
        }
    }
}
