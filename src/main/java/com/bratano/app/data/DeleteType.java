package com.bratano.app.data;

/**
 * Used for tracking what data needs to be deleted
 */
public enum DeleteType {
    UNKNOWN, FULL_DATA_DELETE, SYNC_META_DATA_DELETE
}
