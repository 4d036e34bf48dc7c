/*
 * Saves the sync choice held by FirstSyncDialogFragment when its accept button is clicked, then
 * tells the host the choice was saved.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class FirstSyncClickListener implements DialogInterface.OnClickListener {
    final FirstSyncDialogFragment fragment;

    FirstSyncClickListener(FirstSyncDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences sharedPrefs = fragment.getActivity().
                getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
        // apply stores the value under "FirstTimeSyncPref" in the private "SyncPrefs" file
        // asynchronously, so the listener may be called before the disk write has finished.
        sharedPrefs.edit().
                putString("FirstTimeSyncPref", fragment.selectedChoice).
                apply();

        if (fragment.listener != null) fragment.listener.onSyncChoiceSaved();
    }
}
