package com.bratano.app.data;

import android.content.Context;

import com.bratano.app.agreements.EnumUtils;
import com.bratano.app.agreements.PackageUtils;

import java.io.File;

/**
 * One sync group row. Every field is final except syncResult, and resolved can only be read inside
 * this class.
 */
public class SyncGroupRow {

    public final long id;
    public final String packageName;
    public final String label;
    public final SyncGroupState registrationState;
    public final OnOffState syncSettings;
    public final String pendingOperation;
    public final File dataDirectory;
    public final String lastError;
    public final BackupState backupState;
    public final String versionName;
    public SyncResult syncResult;
    public final ApplicationSupportType groupState;
    public final ScanType storageState;
    public final NotifyState parentInfo;
    public final String groupName;
    public final long createdTime;
    public final long modifiedTime;
    public final CloudifyState restoreState;

    private boolean resolved;

    /**
     * lastError always starts as null, and syncResult ends up as the argument passed in, not the
     * SYNC_SUCCESS assigned first.
     */
    SyncGroupRow(long id, String packageName, String label,
                 SyncGroupState registrationState, OnOffState syncSettings, String pendingOperation,
                 File dataDirectory, BackupState backupState, String versionName, SyncResult syncResult,
                 ApplicationSupportType groupState, ScanType storageState, String groupName,
                 long createdTime, long modifiedTime, CloudifyState restoreState, NotifyState parentInfo, boolean resolved) {
        this.id = id;
        this.packageName = packageName;
        this.label = label;
        this.registrationState = registrationState;
        this.syncSettings = syncSettings;
        this.pendingOperation = pendingOperation;
        this.dataDirectory = dataDirectory;
        this.lastError = null;
        this.backupState = backupState;
        this.versionName = versionName;
        this.syncResult = SyncResult.SYNC_SUCCESS;
        this.groupState = groupState;
        this.storageState = storageState;
        this.groupName = groupName;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.syncResult = syncResult;
        this.restoreState = restoreState;
        this.parentInfo = parentInfo;
        this.resolved = resolved;
    }

    /**
     * categorizes app into a CloudState
     *
     * @return CloudState
     */
    public CloudState getCloudState() {
        // A blacklisted app is never CLOUDIFIED. Its registration state decides between never
        // registered (UNCLOUDIFIED) and registered before (DEACTIVATED).
        if (groupState == ApplicationSupportType.BLACKLISTED) {
            if (EnumUtils.containsEnum(registrationState, SyncGroupState.UNKNOWN,
                            SyncGroupState.UNREGISTERED, SyncGroupState.NEEDS_UNREGISTER_SYNC_GROUP)) {
                return CloudState.UNCLOUDIFIED; // cloud state was never registered on server
            } else {
                return CloudState.DEACTIVATED; // cloud state was registered on server
            }
        }
        return isCloudified() ? CloudState.CLOUDIFIED : CloudState.UNCLOUDIFIED;
    }

    /**
     * @return true if syncable
     */
    public boolean isSyncable() {
        return syncSettings.isInstalled();
    }

    /**
     * @return true if the restore is in-progress or needs to be run, false otherwise
     */
    public boolean isRestoreInProgress() {
        return restoreState.isReady();
    }

    /**
     * @return true if enabled or unknown, and no restore is in-progress
     */
    public boolean isCloudified() {
        // A row with a restore in progress does not count as cloudified, even when sync is
        // enabled.
        return syncSettings.isEnabledOrUnknown() && !isRestoreInProgress();
    }


    /**
     * Translates a row's states and pending operation into a SyncGroupStatus
     *
     * @param context (to do a bit of introspection on the app for restore status)
     */
    public SyncGroupStatus getSyncGroupStatus(Context context) {
        // first check for errors
        if (!isSyncable()) {
            // An app that is not installed shows as DISABLED when the package is disabled, and as
            // RESTORE_AVAILABLE otherwise.
            if (PackageUtils.isApplicationDisabled(context, packageName)) {
                return SyncGroupStatus.DISABLED;
            }
            return SyncGroupStatus.RESTORE_AVAILABLE;
        }

        // The order of these checks sets their priority: upgrade beats conflict, conflict beats a
        // pending operation, and so on. Reordering them changes the status users see.
        if (registrationState == SyncGroupState.NEEDS_UPGRADE) {
            return SyncGroupStatus.UPGRADE;
        }

        // A conflict stops being reported once the row is marked resolved.
        if (syncResult == SyncResult.SYNC_CONFLICT && !resolved) {
            return SyncGroupStatus.SYNC_CONFLICT;
        }

        // A null or empty pendingOperation both mean there is no operation pending.
        if (pendingOperation != null && pendingOperation.length() != 0) {
            return SyncGroupStatus.SYNCING;
        }

        if (syncResult == SyncResult.SYNC_NETWORK_PENDING) {
            return SyncGroupStatus.SYNC_NETWORK_PENDING;
        }

        // a backup that is still pending or just completed counts as syncing
        if (EnumUtils.containsEnum(backupState, BackupState.PENDING_BACKUP, BackupState.BACKUP_COMPLETED)) {
            return SyncGroupStatus.SYNCING;
        }

        // Reached only when none of the checks above apply.
        return SyncGroupStatus.FINISHED;
    }

    @Override
    public String toString() {
        return String.format("SyncGroupStore.Row label=%s packageName=%s", label, packageName);
    }
}
