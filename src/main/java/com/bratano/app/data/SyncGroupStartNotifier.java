/*
 * Runnable that calls onStoreChanged on each listener in the store's list, in list order.
 */
package com.bratano.app.data;

import java.util.concurrent.CopyOnWriteArrayList;

class SyncGroupStartNotifier implements Runnable {
    final SyncGroupStore mStore;

    SyncGroupStartNotifier(SyncGroupStore store) {
        this.mStore = store;
    }

    public final void run() {
        for (SyncGroupListener listener : (CopyOnWriteArrayList<SyncGroupListener>) mStore.listeners) {
            listener.onStoreChanged();
        }
    }
}
