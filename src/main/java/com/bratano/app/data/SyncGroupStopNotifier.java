/*
 * Runnable that calls onStoreError on each listener in the store's list, in list order.
 */
package com.bratano.app.data;

import java.util.concurrent.CopyOnWriteArrayList;

class SyncGroupStopNotifier implements Runnable {
    final SyncGroupStore mStore;

    SyncGroupStopNotifier(SyncGroupStore store) {
        this.mStore = store;
    }

    public final void run() {
         for (SyncGroupListener listener : (CopyOnWriteArrayList<SyncGroupListener>) mStore.listeners) {
            listener.onStoreError();
        }
    }
}
