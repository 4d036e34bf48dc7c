/*
 * Registers packages as sync groups with the server, uploads their icons and unregisters the
 * device. Every call goes through the ServerEndpoint taken from the config, and the collaborators
 * are injected from the application's object graph. registerSyncGroups collects packages in the
 * NEEDS_REGISTER_SYNC_GROUP state, turns each into an AppState and sends them in batches. Each
 * accepted per-package result is stored locally, clears pending-backup and conflict entries for
 * non-cloudified groups, and may be followed by an encrypted icon upload. Token, pause and network
 * checks between steps throw AppException, which aborts the remaining work.
 */
package com.bratano.app.serversync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bratano.RegisterRequest;
import com.bratano.RegisterResponse;
import com.bratano.IconRequest;
import com.bratano.IconResponse;
import com.bratano.SyncGroupInfo;
import com.bratano.SyncGroupResult;
import com.bratano.SyncRequest;
import com.bratano.SyncResponse;
import com.bratano.SyncCommand;
import com.bratano.UserDetails;
import com.bratano.app.R;
import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.apis.NextbitManager;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.DeleteType;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.security.Crypto;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.app.sync.ApplicationInfoHandler;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.SignInHandler;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Registers sync groups and their app icons with the server, and unregisters the device.
 */
public class RegistrationHandler {

    private static final String TAG = "Nextbit.RegistrationHandler";

    /**
     * Upper bound on AppStates per register RPC; registerSyncGroups sends a batch as soon as it
     * reaches this size.
     */
    private static final int MAX_SYNC_GROUP_MUTATION_BATCH_SIZE = 50;
    
    /**
     * Both come from the config in the constructor and stay fixed for this handler's life.
     */
    private final Context context;
    private final ServerEndpoint serverEndpoint;

    /**
     * Filled by the object graph at the end of the constructor. They are null until then, and are
     * package-visible so the injection adapter can assign them.
     */
    @Inject DataDeleter mDataDeleter;
    @Inject DatabaseHelper mDatabaseHelper;
    @Inject NextbitManager mNextbitManager;
    @Inject PackageCharacteristicsEvaluator mPackageCharacEval;
    @Inject Crypto mCrypto;
    @Inject SignInHandler mSignInHandler;
    @Inject SyncManager mSyncManager;
    @Inject NetworkMonitor mNetworkMonitor;
    @Inject FirstSyncPref mFirstSyncPref;
    @Inject UserDetailsStore mUserDetailsStore;

    /**
     * Injection runs after context is set and casts the application context to the app's
     * application class. A context whose application is of another class would throw
     * ClassCastException.
     */
    public RegistrationHandler(SyncClientConfig config) {
        this.context = config.getContext();
        this.serverEndpoint = config.getClient();
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
    }

    /**
     * Unregister current signed in device
     * @throws AppException If the authToken is null
     */
    public boolean unregisterDevice() throws AppException {
        UserDetails authToken = mUserDetailsStore.getAuthToken();
        if (null == authToken) {
            Log.e(TAG, "unregisterDevice called without authToken");
            throw new AppException();
        }
        SyncResponse response = null;
        try {
            // An RpcException is logged and swallowed, leaving response null, so the method falls
            // through to return false.
            response = serverEndpoint.send(RequestFactory.createRequest(
                    authToken,
                    2,
                    context.getString(R.string.build_version)));
        } catch (RpcException e) {
            Log.e(TAG, "SyncException while unregistering device", e);
        }

        // True is returned only for a header whose response code is SUCCESS or DROP_SYNC_META. Any
        // other code, a header with only a message (which is logged), a missing header or a null
        // response all reach the false return below.
        if (null != response && response.hasHeader()) {
            if (response.getHeader().hasResponseCode()) {
                switch (response.getHeader().getResponseCode()) {
                    case SUCCESS: case DROP_SYNC_META:
                        return true;
                }
            } else if (response.getHeader().hasMessage()) {
                Log.e(TAG, response.getHeader().getMessage());
            }
        }
        Log.e(TAG, "Unregister device failed.");
        return false;
    }


    /**
     * Registers all packages that still need a sync group with the server.
     */
    public void registerSyncGroups()
            throws AppException {
        // nothing can be registered until the account is unlocked
        if (mSignInHandler.getAccountState() != AccountSyncState.ACCOUNT_UNLOCKED) {
            // This returns instead of throwing, so SyncWorker's runSync carries on with its later
            // steps while the account is locked.
            Log.e(TAG, "We are trying to register sync group before account is unlocked");
            return;
        }

        // Only packages in NEEDS_REGISTER_SYNC_GROUP are sent; an empty array means no RPC is
        // made.
        String[] packages = mDatabaseHelper
                .getSyncGroupStore().getNamesByState(SyncGroupState.NEEDS_REGISTER_SYNC_GROUP);

        if (packages.length != 0) {
            String message = "registerPackageAdd pkgs=" + TextUtils.join(", ", packages);
        }

        ApplicationInfoHandler appHandler = new ApplicationInfoHandler(context);
        ArrayList<AppState> appStates = new ArrayList<>();
        // send max of MAX_SYNC_GROUP_MUTATION_BATCH_SIZE in each rpc
        for (String packageName : packages) {
            AppState appState = appHandler.buildAppState(packageName);
            appStates.add(appState);
            // The size check follows the add, so each full batch holds exactly 50. For 120
            // packages this sends 50 and 50 here, then the remaining 20 after the loop. The list
            // is cleared and reused, and an AppException from any batch stops all later ones.
            if (appStates.size() == MAX_SYNC_GROUP_MUTATION_BATCH_SIZE) {
                registerSyncGroupBatch(appStates);
                appStates.clear();
            }
        }

        // send the leftovers if any
        if (appStates.size() > 0) {
            // Skipped when the package count is a multiple of 50, including zero.
            registerSyncGroupBatch(appStates);
        }
    }

    /**
     * Adds batch of sync groups to the server
     */
    private void registerSyncGroupBatch(ArrayList<AppState> appStates) throws AppException {
        
        // The token and the pause state are checked again for each batch, so a pause between
        // batches throws before the next RPC.
        UserDetails authToken = mUserDetailsStore.getAuthToken();
        if (null == authToken) {
            Log.e(TAG, "performRegisterSyncGroupBatch called without authToken");
            throw new AppException();
        }

        if (mSyncManager.isPaused()) {
            throw new AppException();
        }
        
        RegisterRequest request = RequestFactory.createRegisterRequest(
                appStates, mPackageCharacEval.getSyncMode());
        
        RegisterResponse response = null;
        // An RpcException is only logged, leaving response null. The batch then ends silently and
        // registerSyncGroups moves on to the next one.
        try {
            response = serverEndpoint.send(
                    RequestFactory.createRequest(
                            authToken,
                            2,
                            context.getString(R.string.build_version)),
                    request);
        } catch (RpcException e) {
            Log.e(TAG, "SyncException while registering sync groups");
        }
        if ((null != response) && response.hasHeader()) {
            // Per-package results are processed only when ResponseChecker accepts the header. It
            // is handed mDataDeleter along with the tag and the call name.
            if (ResponseChecker.checkResponse(response.getHeader(), TAG,
                    "registerPackageAdd()", mDataDeleter)) {
                List<SyncGroupResult> registerResults = response.getResultsList();
                // each registerResponse corresponds to a package being registered
                for (SyncGroupResult result : registerResults) {
                    handleRegisterResponse(result);
                }
            } else {
                Log.e(TAG, "RegisterSyncGroupBatch failure");
            }
        }
    }

    /**
     * Processes each register response from the server. A bad response code is only logged;
     * throws if the sync is paused, the network is lost or the result can't be stored locally.
     */
    protected void handleRegisterResponse(SyncGroupResult result) throws AppException {
        if (mSyncManager.isPaused()) {
            throw new AppException();
        }
        String packageName = result.getSyncGroup().getPackageName();
        SyncCommand responseCode = result.getCommand();
        // A non-SUCCESS command is only logged; that package is not stored locally, and the loop
        // goes on to the next result.
        if (responseCode != SyncCommand.SUCCESS) {
            Log.e(TAG, "Got bad response code for : " + packageName + " : " + responseCode);
        } else {
            // Storing comes before the network and pause checks. A registration the server
            // accepted is therefore saved locally even when the icon step is then cancelled.
            storeRegisterResult(result);
            if (!mNetworkMonitor.isConnected()) {
                throw new AppException(
                        "register sync group batch cancelled, network is not available");
            }
            
            if (mSyncManager.isPaused()) {
                throw new AppException(
                        "register sync group batch cancelled, since sync is cancelled");
            }

            // The upload is skipped only when the result has iconRequested set and has no
            // serverIcon. With any other combination of the two flags, the icon is sent.
            boolean uploadAppIcon = true;
            
            // Use the server icon state to optimize whether we should upload or not.
            if (result.getIconRequested() && !result.hasServerIcon()) {
                uploadAppIcon = false;
                String message = "Skipping app icon upload since server already has the icon for: "
                        + packageName;
            }

            // A failed upload, reported as false, is only logged and the loop moves on.
            if (uploadAppIcon && !uploadAppIcon(packageName)) {
                Log.e(TAG, "Upload App Icon for package: " + packageName + " failed");
            }
        }
    }

    /**
     * Writes one accepted result into the local metadata store, together with the current
     * first-sync flag. Results without info are stored as not cloudified, with a null group key
     * and sync group id. If the store reports no update, sync metadata deletion is requested and
     * AppException is thrown, because the server now holds a registration the device lacks.
     */
    protected void storeRegisterResult(SyncGroupResult result) throws AppException {
        long syncId = result.getSyncId();
        String packageName = result.getSyncGroup().getPackageName();

        boolean isCloudified = false;
        String groupKey = null;
        String syncGroupId = null;
        if (result.hasInfo()) {
            SyncGroupInfo syncGroupInfo = result.getInfo();
            isCloudified = syncGroupInfo.getCloudified();
            groupKey = syncGroupInfo.getGroupKey();
            syncGroupId = syncGroupInfo.getSyncGroupId();
        }

        // store the registered sync group locally
        boolean update = mDatabaseHelper.getMetadataStore().registerSyncGroup(
                packageName, syncId, groupKey, isCloudified, syncGroupId,
                mFirstSyncPref.isFirstSync());

        if (!update) {
            // Going to become inconsistent now, server has updated but local not. Delete local.
            mDataDeleter.requestDelete(DeleteType.SYNC_META_DATA_DELETE);
            throw new AppException("Failed to register sync group locally.");
        }
        if (!isCloudified) {
            onSyncGroupRegistered(syncId, packageName);
        }
    }

    /**
     * Drops the package from the pending-backup table and from the conflict list. It is called
     * only from storeRegisterResult, after a successful local write of a non-cloudified group.
     */
    protected void onSyncGroupRegistered(Long syncId, String packageName) {
        // this package is no longer pendingBackup
        mDatabaseHelper.getPendingBackupDao().deletePendingBackup(packageName);
        // this package is no longer conflicting
        mNextbitManager.removeConflictPackage(packageName);
    }

    /**
     * Uploads the application icon to the server.
     * @return true if upload succeeds.
     */
    private boolean uploadAppIcon(String packageName) throws AppException {
        // A missing token or a locked account returns false instead of throwing, so one failed
        // icon never aborts the registration batch.
        UserDetails authToken = mUserDetailsStore.getAuthToken();
        if (null == authToken) {
            Log.e(TAG, "uploadAppIcon called without authToken");
            return false;
        }

        if (mSignInHandler.getAccountState() != AccountSyncState.ACCOUNT_UNLOCKED) {
            Log.e(TAG, "We are trying to upload an icon before account is unlocked");
            return false;
        }
        
        try {
            byte[] appIconBytes = PackageUtils.getIconBytes(context, packageName);
            if (null == appIconBytes) {
                Log.e(TAG, "Could not parse icon for package:" + packageName);
            } else {
                // Prepend the crypto metadata to the app icon.
                try {
                    // The wrapped bytes replace the plain ones, so both the icon request and the
                    // streamed body below carry the crypto metadata. An IOException here returns
                    // false.
                    appIconBytes = mCrypto.wrapPlaintext(appIconBytes);
                } catch (IOException e) {
                    Log.e(TAG, "Could not prepend metadata for appicon " + packageName, e);
                    return false;
                }

                SyncRequest syncRequest = RequestFactory.createRequest(authToken, 2,
                        context.getString(R.string.build_version));
                IconRequest iconRequest = RequestFactory.createIconRequest(appIconBytes);
                // The wrapped array is passed to createIconRequest and also, through a new
                // ByteArrayInputStream, as the upload body. An RpcException here ends in the false
                // return.
                IconResponse iconResponse = serverEndpoint.send(syncRequest, iconRequest,
                        new ByteArrayInputStream(appIconBytes));
                // Success needs both a header and the checker's acceptance of it.
                return iconResponse.hasHeader()
                        && ResponseChecker.checkResponse(iconResponse.getHeader(), TAG,
                                "uploadAppIcon() for " + packageName + "/" + iconRequest.getName(),
                                mDataDeleter);
            }
        } catch (RpcException e) {
            Log.e(TAG, "Sync exception: ", e);
        }
        return false;
    }

}
