package com.bratano.app.deathstar;

/**
 * Callbacks for the start and the end of a sync.
 */
public interface SyncListener {

    public void onSyncStart();
    public void onSyncStop();

}
