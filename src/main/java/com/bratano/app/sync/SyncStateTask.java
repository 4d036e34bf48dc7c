/*
 * AsyncTask that works out a SyncNotificationState on a background thread from progress, pending
 * uploads and connectivity, then has the icon manager show it. Nothing is worked out unless
 * updateBackupProgress returns 0.
 */
package com.bratano.app.sync;

import android.os.AsyncTask;

class SyncStateTask extends AsyncTask {

    final NotificationIconManager iconManager;

    SyncStateTask(NotificationIconManager notificationIconManager)
    {
        super();
        iconManager = notificationIconManager;
    }

    /**
     * The framework hands params over as Object[] (empty, never a Void[]), so none are passed on
     * to computeSyncState.
     */
    protected Object doInBackground(Object aobj[])
    {
        return computeSyncState();
    }

    protected Void computeSyncState(Void... avoid) {
        // A nonzero result leaves the current notification as it is.
        if (iconManager.updateBackupProgress() == 0) {
            boolean legacyInProgress = iconManager.mProgressStore.hasAnyUploading();
            boolean cloudInProgress = iconManager.mDatabaseHelper.getChangeListDao().hasPendingUploads();

            // The flag is true when either the legacy store or the cloud change list has uploads
            // pending.
            boolean hadChanges = legacyInProgress || cloudInProgress;
            SyncNotificationState newState;

            ConnectivityState connState = iconManager.mNetworkMonitor.getState();

            // Checks run in this order: active progress first, then the two waiting states (only
            // when changes are pending), then downloads or pending uploads, and SYNCED otherwise.
            // For example, progress 0, cloud uploads pending and WAITING_FOR_WIFI give
            // WAITING_FOR_WIFI rather than SYNCING.
            if (iconManager.mProgressStore.getProgress() != 0) {
                newState = SyncNotificationState.SYNCING;
            } else if (hadChanges && connState == ConnectivityState.WAITING_FOR_WIFI) {
                newState = SyncNotificationState.WAITING_FOR_WIFI;
            } else if (hadChanges && connState == ConnectivityState.WAITING_FOR_CONNECTIVITY) {
                newState = SyncNotificationState.WAITING_FOR_CONNECTIVITY;
            } else if (iconManager.mProgressStore.hasAnyDownloading()) {
                newState = SyncNotificationState.SYNCING;
            } else if (legacyInProgress) {
                newState = SyncNotificationState.SYNCING;
            } else if (cloudInProgress) {
                newState = SyncNotificationState.SYNCING;
            } else {
                newState = SyncNotificationState.SYNCED;
            }

            iconManager.showStatusNotification(newState);
        }

        // Always returns null, so the task yields no result.
        return null;
    }

}
