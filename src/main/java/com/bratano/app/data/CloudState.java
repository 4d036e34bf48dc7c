package com.bratano.app.data;

/**
 * States that describe whether or not an app is currently actively (being) syncing
 */
public enum CloudState {
    CLOUDIFIED,
    UNCLOUDIFIED,
    /**
     * Returned only for blacklisted apps that were registered on the server.
     */
    DEACTIVATED
}
