/*
 * Two-valued mode with REGULAR declared before INITIAL, fixing their ordinals.
 */
package com.bratano.app.data;

public enum SyncMode {
    REGULAR,
    INITIAL
}
