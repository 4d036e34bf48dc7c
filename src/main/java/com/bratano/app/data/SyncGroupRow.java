package com.bratano.app.data;

import android.content.Context;

import com.bratano.app.agreements.EnumUtils;
import com.bratano.app.agreements.PackageUtils;

import java.io.File;

/**
 * One sync group row. Every field is final except syncResult, and autoResolve can only be read
 * inside this class.
 */
public class SyncGroupRow {

    public final long id;
    public final String packageName;
    public final String label;
    public final SyncGroupState registrationState;
    public final OnOffState onOffState;
    public final String progressMessage;
    public final File iconFile;
    public final String lastError;
    public final BackupState backupState;
    public final String ruleCursor;
    public SyncResult syncResult;
    public final ApplicationSupportType supportType;
    public final ScanType scanType;
    public final NotifyState notifyState;
    public final String installerPackageName;
    public final long cloudifiedTime;
    public final long lastSyncTime;
    public final CloudifyState cloudifyState;

    private boolean autoResolve;

    /**
     * lastError always starts as null, and syncResult ends up as the argument passed in, not the
     * SYNC_SUCCESS assigned first.
     */
    SyncGroupRow(long id, String packageName, String label,
                 SyncGroupState registrationState, OnOffState onOffState, String progressMessage,
                 File iconFile, BackupState backupState, String ruleCursor, SyncResult syncResult,
                 ApplicationSupportType supportType, ScanType scanType, String installerPackageName,
                 long cloudifiedTime, long lastSyncTime, CloudifyState cloudifyState, NotifyState notifyState, boolean autoResolve) {
        this.id = id;
        this.packageName = packageName;
        this.label = label;
        this.registrationState = registrationState;
        this.onOffState = onOffState;
        this.progressMessage = progressMessage;
        this.iconFile = iconFile;
        this.lastError = null;
        this.backupState = backupState;
        this.ruleCursor = ruleCursor;
        this.syncResult = SyncResult.SYNC_SUCCESS;
        this.supportType = supportType;
        this.scanType = scanType;
        this.installerPackageName = installerPackageName;
        this.cloudifiedTime = cloudifiedTime;
        this.lastSyncTime = lastSyncTime;
        this.syncResult = syncResult;
        this.cloudifyState = cloudifyState;
        this.notifyState = notifyState;
        this.autoResolve = autoResolve;
    }

    /**
     * categorizes app into a CloudState
     *
     * @return CloudState
     */
    public CloudState getCloudState() {
        // A blacklisted app is never CLOUDIFIED. Its registration state decides between never
        // registered (UNCLOUDIFIED) and registered before (DEACTIVATED).
        if (supportType == ApplicationSupportType.BLACKLISTED) {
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
        return onOffState.isInstalled();
    }

    /**
     * @return true if the restore is in-progress or needs to be run, false otherwise
     */
    public boolean isRestoreInProgress() {
        return cloudifyState.isReady();
    }

    /**
     * @return true if enabled or unknown, and no restore is in-progress
     */
    public boolean isCloudified() {
        // A row with a restore in progress does not count as cloudified, even when sync is
        // enabled.
        return onOffState.isEnabledOrUnknown() && !isRestoreInProgress();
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
        if (syncResult == SyncResult.SYNC_CONFLICT && !autoResolve) {
            return SyncGroupStatus.SYNC_CONFLICT;
        }

        // A null or empty progressMessage both mean there is no operation pending.
        if (progressMessage != null && progressMessage.length() != 0) {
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
