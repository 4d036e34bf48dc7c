package com.bratano.app.serversync;

/**
 * Enumeration representing all the possible results of unlocking the account.
 */
public enum UnlockResult {
    /**
     * UNKNOWN covers a missing bundle, an unencrypted bundle or a null passphrase.
     */
    UNKNOWN, 
    SUCCESS,
    PASSPHRASE_NEEDED;
}
