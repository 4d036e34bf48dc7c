package com.bratano.app.data;

/**
 * Stored by ordinal, and the 29 to 30 upgrade writes PENDING_BACKUP as 2, so keep this order.
 */
public enum BackupState {
    /**
     * Unknown state
     */
    UNKNOWN,

    /**
     * No Backup Pending
     */
    NONE,

    /**
     * App should initially backup
     */
    PENDING_BACKUP,

    /**
     * Has finished the initial backup
     */
    BACKUP_COMPLETED,

    /**
     * Has finished the initial backup, and has been synced to server
     */
    SYNC_COMPLETED
}
