package com.bratano.app.data;

/**
 * Represents the status of an application
 */
public enum SyncGroupState {
    /**
     * A state where this application is neither:
     * 1) queued for being unregistered, nor 2) currently unregistered, nor 3) currently registered.
     */
    UNKNOWN, //0

    /**
     * Ordinals are stored in the SyncGroupState column, and upgrades write 2 for REGISTERED as a
     * literal. The //N notes must keep matching, and new constants go at the end.
     */
    NEEDS_REGISTER_SYNC_GROUP, //1

    /**
     * The app is synced.
     */
    REGISTERED, //2

    /**
     * The app is not synced and its data is on server.
     */
    NEEDS_UNREGISTER_SYNC_GROUP, //3

    /**
     * The app is not synced and we ensure its data is on server.
     */
    UNREGISTERED, //4

    /**
     * This represents an app which should be treated as REGISTERED.
     * It will eventually have state REGISTERED
     */
    NEEDS_UPGRADE, //5
}
