/*
 * Four change-list states, with UNKNOWN declared first as ordinal zero.
 */
package com.bratano.app.data;

public enum ChangeListState {
    UNKNOWN,
    NORMAL,
    IN_CONFLICT,
    PENDING_RESTORE
}
