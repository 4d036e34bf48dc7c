package com.bratano.app.data;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes both values unchanged to each listener's onProgress, in the constructor's order.
 */
class SyncGroupProgressNotifier implements Runnable {

    final SyncGroupStore mStore;
    final int mFirstValue;
    final int mSecondValue;


    SyncGroupProgressNotifier(SyncGroupStore store, int firstvalue, int secondvalue) {
        this.mStore = store;
        mFirstValue = firstvalue;
        mSecondValue = secondvalue;
    }


        public final void run() {
            for (SyncGroupListener listener : (CopyOnWriteArrayList<SyncGroupListener>) mStore.listeners) {
                listener.onProgress(mFirstValue, mSecondValue);
            }
        }
    }
