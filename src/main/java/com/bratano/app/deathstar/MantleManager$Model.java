/*
 * Holds the banner state that MantleManager reads: a CloudifyState plus three counts. It starts as
 * INVISIBLE with all counts at zero. start launches a SyncStateLoader over the database's sync
 * group store, and stop cancels it and removes the store listener. The listening flag makes
 * repeated start or stop calls do nothing. setState adds the store listener and reports
 * onSyncStart, while applyState and updateState report onSyncStop to the optional SyncListener.
 */
package com.bratano.app.deathstar;

import android.content.Context;

import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.SyncGroupListener;

import javax.inject.Inject;

public class MantleManager$Model {
    @Inject
    DatabaseHelper mDatabaseHelper;

    private final SyncGroupListener listener;

    private SyncStateLoader stateLoader;

    private boolean registered;

    private boolean listening;

    CloudifyState state;

    int cloudifyCount;

    int foundCount;

    int totalCount;

    private SyncListener syncListener;

    public MantleManager$Model(Context context) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
        // The constructor injects first, so mDatabaseHelper is set before the listener is built or
        // start reads the store.
        listener = new ModelStateListener(this);
        state = CloudifyState.INVISIBLE;
    }

    public void setSyncListener(SyncListener syncListener) {
        this.syncListener = syncListener;
    }

    private void notifySyncStopped() {
        if (syncListener != null) {
            syncListener.onSyncStop();
        }
    }

    private void notifySyncStarted() {
        if (syncListener != null) {
            syncListener.onSyncStart();
        }
    }

    void setState(CloudifyState state, int cloudifyCount, int totalCount, int foundCount) {
        this.state = state;
        this.cloudifyCount = cloudifyCount;
        this.totalCount = totalCount;
        this.foundCount = foundCount;
        // The store listener is added here, and stop is where it is removed again.
        registered = true;
        mDatabaseHelper.getSyncGroupStore().addListener(listener);
        notifySyncStarted();
    }

    // Used by the state loader once loading has finished
    void applyState(CloudifyState state) {
        this.state = state;
        notifySyncStopped();
    }

    final void updateState(CloudifyState newState, int cloudifyCount, int totalCount, int foundCount) {
        this.state = newState;
        this.cloudifyCount = cloudifyCount;
        this.totalCount = totalCount;
        this.foundCount = foundCount;
        notifySyncStopped();
    }

    public void start() {
        if (!listening) {
            listening = true;
            startLoading();
        }
    }

    public void stop() {
        if (listening) {
            listening = false;
            cancelLoader();
            mDatabaseHelper.getSyncGroupStore().removeListener(listener);
            registered = false;
        }
    }

    private void startLoading() {
        // The earlier loader is cancelled first, so only one loader is kept at a time.
        cancelLoader();
        this.stateLoader = new SyncStateLoader(this, mDatabaseHelper.getSyncGroupStore());
        this.stateLoader.execute();
    }

    private void cancelLoader() {
        if (this.stateLoader != null) {
            this.stateLoader.cancel(true);
            this.stateLoader = null;
        }
    }
}
