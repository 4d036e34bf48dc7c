/*
 * Checked exception, built with or without a detail message.
 */
package com.bratano.app.data;

public class SyncException extends Exception {
    /**
     * Leaves the message null.
     */
    public SyncException() {}

    public SyncException(String message) {
        super(message);
    }
}
