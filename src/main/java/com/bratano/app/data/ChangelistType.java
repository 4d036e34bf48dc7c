package com.bratano.app.data;

/**
 * Type of changelist
 */
public enum ChangelistType {
    UNKNOWN,
    DATA_CHANGELIST,
    /** Marker to indicate we've resolved a conflict change list */
    RESOLUTION_CHANGELIST
}
