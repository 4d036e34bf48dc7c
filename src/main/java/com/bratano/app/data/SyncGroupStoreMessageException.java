/*
 * Checked exception carrying a message and the SyncGroupStore it concerns.
 */
package com.bratano.app.data;

class SyncGroupStoreMessageException extends Exception {

    final SyncGroupStore store;

    @SuppressWarnings("UnusedDeclaration")
    SyncGroupStoreMessageException(SyncGroupStore store, String message) {
        super(message);
        this.store = store;
    }

}
