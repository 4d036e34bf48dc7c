/*
 * Checked exception with no message that carries the SyncGroupStore it concerns.
 */
package com.bratano.app.data;

class SyncGroupStoreException extends Exception {

    final SyncGroupStore store;

    @SuppressWarnings("UnusedDeclaration")
    SyncGroupStoreException(SyncGroupStore store) {
        super();
        this.store = store;
    }

}
