/*
 * Pairs each sync notification state with a status-bar icon and a title string resource.
 * SyncStateTask picks one of them and passes it to showStatusNotification.
 */
package com.bratano.app.sync;

import com.bratano.app.R;

enum SyncNotificationState {
    
    SYNCED(R.drawable.ic_stat_cloud_notif_synced, R.string.notify_sync_complete),
    SYNCING(R.drawable.ic_stat_cloud_notif_syncing, R.string.notify_sync_start),
    /**
     * The two waiting states share one icon and differ only in their title.
     */
    WAITING_FOR_WIFI(R.drawable.ic_stat_cloud_notif_waiting, R.string.notify_no_wifi),
    WAITING_FOR_CONNECTIVITY(R.drawable.ic_stat_cloud_notif_waiting, R.string.notify_sync_pending),
    /**
     * The two version-mismatch states share the paused icon.
     */
    APP_VERSION_MISMATCH(R.drawable.ic_stat_cloud_notif_paused, R.string.notify_version_mismatch),
    GROUP_APP_VERSION_MISMATCH(R.drawable.ic_stat_cloud_notif_paused, R.string.notify_group_version_mismatch);
    
    /**
     * Set once by the constructor and never changed afterwards.
     */
    private int iconResId;
    private int titleResId;

    SyncNotificationState(int iconResId, int titleResId) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
    }
    
    public int getIconResId() {
        return iconResId;
    }
    
    public int getTitleResId() {
        return titleResId;
    }
}
