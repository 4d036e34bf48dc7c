package com.bratano.app.data;

/**
 * SyncGroupRow.getSyncGroupStatus picks one of these, and when several apply, the order of its
 * checks decides which one wins.
 */
public enum SyncGroupStatus {
    FAILED, // sync failed
    SYNCING, // currently syncing
    FINISHED, // sync complete and successful
    RESTORE_AVAILABLE, // restore is available
    UPGRADE, // app upgrade required
    SYNC_CONFLICT, // resolve conflict required
    SYNC_NETWORK_PENDING,
    DISABLED
}
