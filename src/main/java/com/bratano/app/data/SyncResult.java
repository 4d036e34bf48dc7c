/*
 * Result of the last sync: success, conflict, or waiting for network.
 */
package com.bratano.app.data;

public enum SyncResult {
    SYNC_SUCCESS,
    SYNC_CONFLICT,
    SYNC_NETWORK_PENDING
}
