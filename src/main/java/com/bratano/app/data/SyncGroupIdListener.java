/*
 * Bridges sync group change callbacks to a SyncGroupStore: for each id it looks up the current row
 * and has the store notify its listeners with a fixed reason, while an unknown id is only logged.
 */
package com.bratano.app.data;

import android.util.Log;

import com.bratano.app.serversync.SyncGroupListener;

/**
 * Forwards sync group state changes to the listeners of the SyncGroupStore
 */
class SyncGroupIdListener implements SyncGroupListener {

    final SyncGroupStore store;

    SyncGroupIdListener(SyncGroupStore store) {
        this.store = store;
    }

    @Override
    public void onSyncGroupChanged(long id) {
        SyncGroupRow row = store.getRowById(id);
        if (row != null) {
            store.notifyRowChanged(row, "setOnlySyncGroupState");
        } else {
            Log.w("Nextbit.SyncGroupStore", "Cannot find syncgroup with ID " + id + ", cannot notify listeners");
        }
    }
}
