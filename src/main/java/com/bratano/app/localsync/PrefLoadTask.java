/*
 * Runnable that UserPrefSyncManager.onSyncTypesChanged posts to its handler thread. It passes
 * every record in the user-prefs namespace through applyRecord into one editor for the default
 * SharedPreferences, then applies the edits together.
 */
package com.bratano.app.localsync;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.bratano.KvNamespace;
import com.bratano.app.data.KvRecord;

import java.util.Iterator;
import java.util.List;

class PrefLoadTask implements Runnable {

    final UserPrefSyncManager manager;

    PrefLoadTask(UserPrefSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        List kvRecords = manager.mDatabaseHelper.getKvStore().loadRecords(KvNamespace.KVNAMESPACE_USER_PREFS_VALUE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.manager.context);
        Editor prefsEditor = prefs.edit();
        Iterator it = kvRecords.iterator();
        while (it.hasNext()) {
            this.manager.applyRecord(prefsEditor, (KvRecord)it.next());
        }
        // apply updates memory at once and writes to disk in the background. Each key it changes
        // fires onSharedPreferenceChanged, which can queue a PrefWriteTask that saves the same
        // value back.
        prefsEditor.apply();
    }
}
