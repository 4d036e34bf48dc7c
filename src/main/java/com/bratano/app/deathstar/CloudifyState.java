/*
 * States that SyncStateLoader picks from backup, sync and initial-scan counts.
 */
package com.bratano.app.deathstar;

public enum CloudifyState {
    LOOKING_FOR_CLOUDIFY, FOUND_APPS_FOR_CLOUDIFY, CLOUDIFYING, INVISIBLE;
}
