package com.bratano.app.serversync;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.bratano.app.data.ProgressCounter;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.app.sync.SignInHandler;
import com.bratano.rpc.ServerEndpoint;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Runs one sync pass for a copied set of sync ids on the account selected at construction. The
 * handlers are created inside runSync, once per pass.
 */
public class SyncWorker implements Runnable {

    private static final String TAG = "Nextbit.SyncWorker";

    @Inject SyncClientFactory mSyncClientFactory;
    @Inject SignInHandler mSignInHandler;
    @Inject SyncManager mSyncManager;
    @Inject MetricsTracker mMetricsTracker;
    @Inject NetworkMonitor mNetworkMonitor;
    @Inject NotificationIconManager mNotificationIconManager;
    @Inject ProgressStore mProgressStore;
    @Inject FirstSyncPref mFirstSyncPref;

    private final Account account;
    private final Context context;
    private final Set<Long> syncIds;

    private ServerEndpoint serverEndpoint;

    private AuthorizationHandler authorizationHandler;
    private DownloadHandler downloadHandler;
    private GcmRegistrationHandler gcmRegistrationHandler;
    private KeyValueHandler keyValueHandler;
    private RegistrationHandler registrationHandler;
    private UploaderHandler uploaderHandler;

    /**
     * Fields are injected first because the selected account is read from mSignInHandler right
     * after. An empty id set throws IllegalArgumentException.
     */
    public SyncWorker(Context context, Set<Long> syncIds) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);

        this.context = context;
        // The account is captured now; isSyncAllowed refuses to sync if the selected account
        // differs later.
        account = mSignInHandler.getSelectedAccount();
        this.syncIds = new HashSet<>(syncIds);
        if (null == this.syncIds || this.syncIds.isEmpty()) {
            throw new IllegalArgumentException("mSyncIds cannot be null or empty!");
        }
    }

    @Override
    public void run() {
        // The endpoint is fetched when the pass runs, not in the constructor.
        serverEndpoint = mSyncClientFactory.getClient();
        // perform sync and clear the "first sync" flag afterwards
        if (performSync()) {
            // performSync also returns true when the account ends up logged out, so the flag is
            // cleared then as well.
            mFirstSyncPref.setFirstSync(false);
        }
    }

    /**
     * Performs a sync with the server.
     *
     * @return true if the sync ran fully, or if the account ends up logged out
     */
    private boolean performSync() {
        String.format("performSync() called syncIds = %s", syncIds);
        if (isSyncAllowed()) {
            // The counter is raised for the whole run and lowered in finally, so no exception can
            // leave it raised.
            ProgressCounter mSyncProgressCounter = mProgressStore.createProgressCounter();
            mSyncProgressCounter.increment();
            try {
                return runSync();
            } catch (AppException e) {
                // A cancelled sync falls through to the logged-out check and returns false unless
                // the account is logged out.
                Log.e(TAG, "Sync cancelled", e);
            } finally {
                mSyncProgressCounter.decrement();
            }
        } else if (isLogoutPending()) {
            try {
                unregisterDevice();
            } catch (AppException e) {
                Log.e(TAG, "UnregisterDevice failed", e);
            }
        }

        // Checked after either branch, so a logout completed by unregisterDevice is broadcast and
        // reported as success.
        if (mSignInHandler.getAccountState() == AccountSyncState.LOGGED_OUT) {
            ServiceBroadcasts.sendDeviceUnregistered(context);
            return true;
        }
        return false;
    }

    /**
     * @return true if this sync should run
     */
    private boolean isSyncAllowed() {
        // Checks run in order and only the first failing one is logged or acted on; while offline,
        // progress is refreshed instead of syncing.
        boolean allowed = false;
        if (mSignInHandler.getAccountState() != AccountSyncState.ACCOUNT_UNLOCKED) {
            Log.e(TAG, "Ignoring performSync() since app not in ACCOUNT_UNLOCKED state. syncIds = " + syncIds
                    + " Currently in state: " + mSignInHandler.getAccountState());
        } else if (!mNetworkMonitor.isConnected()) {
            // Refresh the progress shown while offline
            mNotificationIconManager.refreshProgress();
        } else if (mSyncManager.isPaused()) {
            // do nothing, the sync has been paused
        } else if (account == null) {
            Log.i(TAG, "performSync() called but not signed in with an account. Ignoring.");
        } else if (!account.equals(mSignInHandler.getSelectedAccount())) {
            Log.i(TAG, String.format(
                    "performSync() called on account '%s' but sync account is '%s'. Ignoring",
                    account, mSignInHandler.getSelectedAccount()));
        } else {
            allowed = true;
        }
        return allowed;
    }

    /**
     * @return true if a logout is pending and a network is available to unregister the device
     */
    private boolean isLogoutPending() {
        // Unregistering needs any network at all, while syncing needs isConnected().
        return AccountSyncState.LOGGING_OUT == mSignInHandler.getAccountState()
                && mNetworkMonitor.isAnyNetworkAvailable();
    }

    /**
     * Performs the actual sync logic with the endpoint
     */
    private boolean runSync() throws AppException {
        mNotificationIconManager.refreshProgress();
        mMetricsTracker.trackNetworkStateOnSync(mNetworkMonitor.isWifiAvailable());

        // Steps below run strictly in order, and an AppException from any step skips all later
        // ones; only the download's result decides the return value.
        SyncClientConfig config = new SyncClientConfig(context, serverEndpoint);
        keyValueHandler = new KeyValueHandler(config);
        uploaderHandler = new UploaderHandler(config);
        downloadHandler = new DownloadHandler(config, keyValueHandler);
        registrationHandler = new RegistrationHandler(config);
        gcmRegistrationHandler = new GcmRegistrationHandler(config);
        authorizationHandler = new AuthorizationHandler(config, account);

        // sync device
        authorizationHandler.syncDevices();

        // register for GCM if needed
        gcmRegistrationHandler.registerDeviceIfNeeded();

        // register any sync groups that need to be registered
        registrationHandler.registerSyncGroups();

        // upload changes to key value pairs
        keyValueHandler.uploadKeyValueData();

        // send local changes up to the server
        uploaderHandler.uploadChangeLists();

        // pull down new changes from the server
        final boolean downloadSuccess = downloadHandler.areThereNewChanges();

        return downloadSuccess;
    }

    /**
     * Unregister current signed in device
     *
     * @throws AppException If the authToken is null
     */
    private void unregisterDevice() throws AppException {
        // The state moves from LOGGING_OUT to LOGGED_OUT only when the server confirms the
        // unregister.
        SyncClientConfig config = new SyncClientConfig(context, serverEndpoint);
        registrationHandler = new RegistrationHandler(config);
        if (registrationHandler.unregisterDevice()) {
            // we are officially logged out now
            mSignInHandler.transitionState(
                    AccountSyncState.LOGGING_OUT, AccountSyncState.LOGGED_OUT);
        }
    }

}
