/*
 * Lets a caller adjust a ProgressStore's progress by one step; each change is posted and applied
 * later on the main thread.
 */
package com.bratano.app.data;

public class ProgressCounter {

    final ProgressStore mProgressStore;

    public ProgressCounter(ProgressStore progressStore) {
        this.mProgressStore = progressStore;
    }

    public void increment() {
        mProgressStore.postProgressChange(1);
    }

    public void decrement() {
        this.mProgressStore.postProgressChange(-1);
    }


}
