package com.bratano.app.data;

/**
 * Status of a change list.
 */
public enum ChangelistStatus {
    UNKNOWN,
    COMMIT_PENDING,
    COMMIT_STARTED,
    IN_CONFLICT,
    RESTORE_PENDING
}
