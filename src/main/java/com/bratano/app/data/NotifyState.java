/*
 * Four notification states; NO is declared first, so its ordinal is zero.
 */
package com.bratano.app.data;

public enum NotifyState {
    NO,
    WAITING_NEXT_SYNC,
    SYNCED,
    ACKNOWLEDGED
}
