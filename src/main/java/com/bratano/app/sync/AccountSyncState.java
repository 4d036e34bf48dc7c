/*
 * Enumerates account sync states; this enum defines no transitions between them and carries no
 * data.
 */
package com.bratano.app.sync;

public enum AccountSyncState {

    UNKNOWN,
    INIT,
    IDENTITY_CHOSEN,
    AUTHENTICATED,
    ACCOUNT_INIT,
    ACCOUNT_LOCKED,
    ACCOUNT_PENDING_UNLOCK,
    ACCOUNT_UNLOCKED,
    UPGRADE_REQUIRED,
    LOGGING_OUT,
    LOGGED_OUT

}
