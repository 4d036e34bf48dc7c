/*
 * Runnable that passes the whitelisted and found counts, fixed at construction, to the onProgress
 * method of each listener in the store's list.
 */
package com.bratano.app.data;

import java.util.concurrent.CopyOnWriteArrayList;

class SyncGroupProgressNotifier implements Runnable {

    final SyncGroupStore mStore;
    final int mWhitelistedCount;
    final int mFoundCount;


    SyncGroupProgressNotifier(SyncGroupStore store, int whitelistedCount, int foundCount) {
        this.mStore = store;
        mWhitelistedCount = whitelistedCount;
        mFoundCount = foundCount;
    }


        /**
         * Iterates the copy-on-write list, so listeners added or removed meanwhile do not affect
         * this pass.
         */
        public final void run() {
            for (SyncGroupListener listener : (CopyOnWriteArrayList<SyncGroupListener>) mStore.listeners) {
                listener.onProgress(mWhitelistedCount, mFoundCount);
            }
        }
    }
