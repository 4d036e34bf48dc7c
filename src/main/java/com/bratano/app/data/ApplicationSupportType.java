package com.bratano.app.data;

/*
 * This enum indicates the type of backup support an app has.
 */
public enum ApplicationSupportType {
    /**
     * Stored by ordinal, and BLACKLISTED (0) is the SyncGroup column default, so keep this order.
     */
    BLACKLISTED,
    WHITELISTED
}
