package com.bratano.app.serversync;

/**
 * Something that wants to be notified when sync is done.
 */
public interface SyncDoneListener {
    /**
     * Called when sync is done.
     */
    public void onFinished();
}
