/*
 * Runnable posted to the main thread. It adds its delta to the store's progress under the store's
 * lock, then notifies each listener after releasing the lock.
 */
package com.bratano.app.data;

import java.util.concurrent.CopyOnWriteArrayList;

class ProgressUpdater implements Runnable {

    final ProgressStore mProgressStore;
    final int progressDelta;

    ProgressUpdater(ProgressStore progressStore, int i) {
        this.mProgressStore = progressStore;
        this.progressDelta = i;
    }

    public final void run() {
        synchronized (mProgressStore.mLock) {
            mProgressStore.mProgress = mProgressStore.mProgress + progressDelta;
        }
        // A delta of 0, as posted by clear, still notifies every listener.
        for (ProgressListener progressListener : (CopyOnWriteArrayList<ProgressListener>) mProgressStore.mListeners) {
            progressListener.onProgressChanged();
        }
    }
}
