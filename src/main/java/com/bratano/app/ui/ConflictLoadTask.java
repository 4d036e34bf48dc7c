package com.bratano.app.ui;

import android.os.AsyncTask;

import com.bratano.app.data.Changelist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the changelists off the main thread and applies the result in onPostExecute, which runs on
 * the main thread.
 */
class ConflictLoadTask extends AsyncTask<String, Void, ConflictLoadResult> {

    final ConflictActivity activity;

    ConflictLoadTask(ConflictActivity conflictActivity) {
        this.activity = conflictActivity;
    }

    @Override protected ConflictLoadResult doInBackground(String... params) {
        return loadConflicts(params);
    }

    @Override protected void onPostExecute(ConflictLoadResult result) {
        applyConflictResult(result);
    }

    /**
     * Query the sync db for a list of changelist.  We sort the list by recency (most recent first)
     * and then we match the stored hash identifier to existing devices on this user account.  If
     * we find exactly one match, we can simply sync from that device, and skip the UI.  If there
     * are zero matches, or there are multiple matches, we display the UI for selecting from all
     * entries.
     *
     * Status codes: 1 = sync automatically, 2 = nothing to resolve, 3 = show the dialog.
     */
    protected ConflictLoadResult loadConflicts(String... params) {
        ConflictLoadResult loadResults = new ConflictLoadResult(this);

        // params[0] must be the package name; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String packageName = params[0];

        long groupId = activity.mDatabaseHelper.getMetadataStore().getSyncGroupIdByName(packageName);

        loadResults.entries = activity.mDatabaseHelper.getChangeListDao().getInConflictChangeLists(groupId);
        // Newest first, so index 0 is the most recent entry; the adapter relies on this to mark
        // its first row.
        Collections.sort(loadResults.entries, ConflictActivity.recencyComparator);

        // With 0 or 1 entries there is nothing to choose from; unmatchedEntries stays null on this
        // path.
        if (loadResults.entries.size() < 2) {
            // there were 1 or 0 entries in the changelist, so just clear this sync group
            activity.mNextbitManager.removeConflictPackage(packageName);
            loadResults.status = 2;
        } else {
            // collect any entries that do not correspond to a registered device
            loadResults.unmatchedEntries = new ArrayList<>();
            for (Changelist entry : (List<Changelist>) loadResults.entries) {
                String hashedDeviceId = entry.hash;
                // An entry whose hash maps to no registered device counts as unmatched.
                if (activity.mDeviceManager.findDevice(hashedDeviceId) == null) {
                    loadResults.unmatchedEntries.add(entry);
                }
            }

            // Matched count is total minus unmatched, e.g. 3 entries with 2 unmatched leaves 1, so
            // sync automatically.
            if (loadResults.entries.size() - loadResults.unmatchedEntries.size() == 1) {
                loadResults.status = 1;
            } else {
                loadResults.status = 3;
            }
        }

        return loadResults;
    }

    protected void applyConflictResult(ConflictLoadResult loadResults) {
        activity.pendingEntries = loadResults.entries;
        // A copy, so pendingEntries keeps every entry while entries keeps only the matched ones.
        activity.entries = new ArrayList<>(activity.pendingEntries);
        if (loadResults.unmatchedEntries != null) {
            activity.entries.removeAll(loadResults.unmatchedEntries);
        }

        // For status 1, entries now holds exactly one matched entry, which is why the sync below
        // can take index 0.
        if (loadResults.status == 2) {
            activity.launchTargetApp();
        } else if (loadResults.status == 3) {
            activity.showConflictDialog();
        } else if (loadResults.status == 1) {
            // exactly one entry matches a registered device belonging to the user,
            // so sync from that entry
            activity.startSyncForSelection(((Changelist) activity.entries.get(0)).commitToken);
        }
    }
}
