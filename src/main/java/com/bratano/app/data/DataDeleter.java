/*
 * Carries out a deferred wipe of local sync data. requestDelete records the kind of wipe, pauses
 * server sync and broadcasts the request. performDelete later reads that record and clears the
 * shared sync state, then does the type-specific reset. After that it resets the first-sync flag,
 * broadcasts completion and resumes sync. The request flag and type are shared between threads
 * under one lock.
 */
package com.bratano.app.data;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.bratano.app.agreements.FileUtils;
import com.bratano.app.apis.NextbitManager;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.serversync.FirstSyncPref;
import com.bratano.app.serversync.SyncManager;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.SignInHandler;

import java.io.File;

import javax.inject.Inject;

public final class DataDeleter {
    /**
     * Guards deleteRequested and deleteType together, so a reader never sees one without the
     * other.
     */
    private Object lock = new Object();
    private boolean deleteRequested;
    private DeleteType deleteType;

    @Inject DatabaseHelper mDatabaseHelper;
    @Inject SyncManager mSyncManager;
    @Inject SignInHandler mSignInHandler;
    @Inject ProgressStore mProgressStore;
    @Inject FirstSyncPref mFirstSyncPref;
    @Inject UserDetailsStore mUserDetailsStore;
    @Inject DeviceManager mDeviceManager;
    @Inject NextbitManager mNextbitManager;

    private final Context context;

    public DataDeleter(Context context) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
        this.context = context;
    }

    public void requestDelete(DeleteType deleteType) {
        synchronized (lock) {
            // Only the first request is recorded until performDelete clears it. A later call with
            // another type keeps the earlier type but still pauses sync and sends the broadcast
            // again.
            if(!deleteRequested) {
                this.deleteType = deleteType;
                deleteRequested = true;
            }
        }

        mSyncManager.pause();
        ServiceBroadcasts.sendRequestDataDelete(context);
    }

    public boolean isDeleteRequested() {
        synchronized (lock) {
            return deleteRequested;
        }
    }

    public void performDelete() {
        boolean requested;
        DeleteType type;

        // Copies the request under the lock and does the slow work outside it, so callers of
        // isDeleteRequested are not blocked during the wipe.
        synchronized (lock) {
            requested = deleteRequested;
            type = deleteType;
        }

        if (requested) {
            String message = "Processing delete request of type: " + type;
            String path = context.getFilesDir() + "/sync/";
            // Every type first loses the sync directory under the app's files dir, the
            // account_sync rows, the progress states and the conflict packages.
            FileUtils.deleteRecursive(new File(path));

            mDatabaseHelper.getAccountSyncTable().clear();
            mProgressStore.clear();
            mNextbitManager.clearConflictPackages();

            switch (type) {
                case FULL_DATA_DELETE:
                    mUserDetailsStore.resetClientId();
                    mDatabaseHelper.resetAllData();
                    mDeviceManager.clearDevices();
                    mSignInHandler.clearAccount();
                    mSignInHandler.resetAccountState();

                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();

                    context.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE).edit()
                            .putBoolean("CloudifyingNotificationPref", false)
                            .apply();
                    break;

                case SYNC_META_DATA_DELETE:
                    mDatabaseHelper.recreateDatabase();
                    break;

                // An unknown type still gets the shared cleanup above and still resets the first
                // sync flag.
                default:
                    Log.e("Nextbit.DataDeleter", "Unknown delete request: " + type);
            }

            // Runs for every type, after the type-specific work.
            mFirstSyncPref.resetFirstSync();
            ServiceBroadcasts.sendDataDeletionCompleted(context);

            // The flag is cleared only after the completion broadcast, so isDeleteRequested stays
            // true for the whole wipe.
            synchronized (lock) {
                deleteRequested = false;
                deleteType = DeleteType.UNKNOWN;
            }

            // Sync paused by requestDelete resumes only here, so a request that is never performed
            // leaves sync paused.
            mSyncManager.resume();
        }
    }
}
