/*
 * Reads backup, sync and scan counts from SyncGroupStore off the main thread, picks a
 * CloudifyState, and hands it to the model on the main thread.
 */
package com.bratano.app.deathstar;

import android.os.AsyncTask;
import android.util.Pair;

import com.bratano.app.data.SyncGroupStore;

/* package */ class SyncStateLoader extends AsyncTask<Void, Void, Void>{

    private final MantleManager$Model model;
    private final SyncGroupStore syncGroupStore;
    private CloudifyState state;
    private int cloudifyCount;
    private int syncingCount;
    private int foundAppCount;

    public SyncStateLoader(MantleManager$Model model, SyncGroupStore syncGroupStore) {
        this.model = model;
        this.syncGroupStore = syncGroupStore;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Fields set here are read in onPostExecute, which AsyncTask runs after this method
        // returns.
        cloudifyCount = syncGroupStore.countPendingBackup();
        syncingCount = syncGroupStore.countSyncCompleted();

        Pair<Integer, Boolean> initialScanStatus = syncGroupStore.getInitialScanStatus();
        foundAppCount = initialScanStatus.first;
        boolean initialScanComplete = initialScanStatus.second;

        // The first match wins. Nothing pending with syncs done hides the state, and both counts
        // nonzero means cloudifying. Next come found apps after a complete scan, then an
        // unfinished scan, and everything else hides.
        if (cloudifyCount == 0 && syncingCount > 0) {
            state = CloudifyState.INVISIBLE;
        } else if (cloudifyCount > 0 && syncingCount > 0) {
            state = CloudifyState.CLOUDIFYING;
        } else if (foundAppCount > 0 && initialScanComplete) {
            state = CloudifyState.FOUND_APPS_FOR_CLOUDIFY;
        } else if (!initialScanComplete) {
            state = CloudifyState.LOOKING_FOR_CLOUDIFY;
        } else {
            state = CloudifyState.INVISIBLE;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Passes the completed syncs and the total, so 5 completed plus 3 pending gives 5 of 8.
        model.setState(state, syncingCount, syncingCount + cloudifyCount, foundAppCount);
    }
}
