/*
 * Sync listener that asks the MantleManager to refresh its banner both when a sync starts and when
 * it stops.
 */
package com.bratano.app.deathstar;

class MantleCallback implements SyncListener {
    final MantleManager manager;

    MantleCallback(MantleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSyncStart() {
        this.manager.updateBanner();
    }

    @Override
    public void onSyncStop() {
        this.manager.updateBanner();
    }
}
