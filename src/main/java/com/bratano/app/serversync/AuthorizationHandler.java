/*
 * Talks to the sync server about this account and device: registering the user, listing the user's
 * devices and running a preflight check. Authenticated calls read the auth token from
 * UserDetailsStore and do nothing when none is stored. Registration instead sends an anonymous
 * request and, on success, stores the returned auth token and user id. Responses with a header
 * pass through ResponseChecker with the injected DataDeleter, and a change of registered user
 * requests a delete of sync metadata.
 */
package com.bratano.app.serversync;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.util.Log;

import com.bratano.AuthType;
import com.bratano.DeviceList;
import com.bratano.PreflightCheckRequest;
import com.bratano.PreflightCheckResponse;
import com.bratano.RegisterUserRequest;
import com.bratano.RegisterUserResponse;
import com.bratano.SyncCommand;
import com.bratano.SyncRequest;
import com.bratano.UserDetails;
import com.bratano.app.R;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DeleteType;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Builds and handles requests related to authorization (user creation, list devices)
 */
public class AuthorizationHandler {

    @Inject
    DataDeleter mDataDeleter;

    @Inject
    DeviceManager mDeviceManager;

    @Inject
    UserDetailsStore mUserDetailsStore;

    @Inject
    MetricsTracker mMetricsTracker;

    private final Account account;
    private final Context context;
    private final ServerEndpoint syncClient;

    public AuthorizationHandler(SyncClientConfig syncClientConfig, Account account) {
        DeathstarApplication application = (DeathstarApplication) syncClientConfig.getContext().getApplicationContext();
        // Injection runs before anything else so the four @Inject fields are usable; the
        // application context must be a DeathstarApplication.
        application.getObjectGraph().inject(this);
        this.account = account;
        context = syncClientConfig.getContext();
        syncClient = syncClientConfig.getClient();
    }

    /**
     * The device manager is only given a list that passed every check in listDevices.
     */
    public void syncDevices() throws AppException {
        DeviceList deviceList = listDevices();
        if (deviceList != null) {
            mDeviceManager.onDeviceListReceived(deviceList);
        }
    }

    /**
     * Returns null when there is no auth token, the response is null or has no header,
     * ResponseChecker rejects it, or an RpcException occurs; AppException is not caught and
     * reaches the caller.
     */
    public DeviceList listDevices() throws AppException {
        DeviceList deviceList = null;
        UserDetails userDetails = mUserDetailsStore.getAuthToken();
        if (userDetails != null) {
            SyncRequest request = RequestFactory.createRequest(userDetails, 2,
                    context.getString(R.string.build_version));
            try {
                DeviceList response = syncClient.listDevice(request);
                if (response == null || !response.hasResponseHeader()) {
                    Log.e("Nextbit.AuthorizationHandler", "ListDevice response error");
                } else {
                    if (ResponseChecker.checkResponse(response.getResponseHeader(), "Nextbit.AuthorizationHandler", "listDevice()",
                            mDataDeleter)) {
                        deviceList = response;
                    }
                }
            } catch (RpcException e) {
                Log.e("Nextbit.AuthorizationHandler", "SyncException when listing device");
            }
        }
        return deviceList;
    }

    public RegisterResult registerUser(String authToken, AuthType authType) throws AppException {
        // Anonymous because the user may have no auth token yet; the token comes back in the
        // response.
        SyncRequest request = RequestFactory.createAnonymousRequest(2, context.getString(R.string.build_version));
        RegisterUserResponse result = null;

        // Feature names are gathered before the request is built and sent along with the
        // registration.
        final List systemFeatures = getSystemFeatures();

        try {
            // Both the given auth token and the stored client id are sent.
            RegisterUserRequest registerUser = RequestFactory.createRegisterUserRequest(authToken, mUserDetailsStore.getClientId(),
                    authType, systemFeatures);
            result = syncClient.registerUser(request, registerUser);
        } catch (RpcException e) {
            Log.e("Nextbit.AuthorizationHandler", "Sync Exception in registerUser event", e);
        }
        // Outcome order: a response whose header passes the lenient check is SUCCESS; otherwise
        // NOT_AUTHORIZED or CLIENT_UPDATE_REQUIRED by response code. Any other code, a null result
        // or an RpcException falls through to FAILURE_AUTO_RETRY.
        if (result != null && result.hasResponseHeader()) {
            if (handleRegisterResponse(result)) {
                return RegisterResult.SUCCESS;
            } else if (SyncCommand.NOT_AUTHORIZED.equals(result.getResponseHeader().getResponseCode())) {
                return RegisterResult.NOT_AUTHORIZED;
            } else if (SyncCommand.CLIENT_UPDATE_REQUIRED.equals(result.getResponseHeader().getResponseCode())) {
                return RegisterResult.CLIENT_UPDATE_REQUIRED;
            }
        }

        Log.e("Nextbit.AuthorizationHandler", "Register User failure - response is null or has no response header");
        return RegisterResult.FAILURE_AUTO_RETRY;
    }

    /**
     * Returns the response or null, with null for no auth token, an RpcException, or when the
     * server returned nothing.
     */
    public PreflightCheckResponse preflightCheck() throws AppException {
        PreflightCheckResponse response = null;
        UserDetails userDetails = mUserDetailsStore.getAuthToken();

        if (userDetails != null) {
            SyncRequest request = RequestFactory.createRequest(userDetails, 2,
                    context.getString(R.string.build_version));
            try {
                response = syncClient.preflightCheck(request, PreflightCheckRequest.getDefaultInstance());

                if (response == null || !response.hasResponseHeader()) {
                    Log.e("Nextbit.AuthorizationHandler", "PreflightCheck received an invalid response");
                } else {
                    // The response is returned whatever the check says; the check itself handles failures.
                    ResponseChecker.checkResponse(response.getResponseHeader(),
                            "Nextbit.AuthorizationHandler", "preflightCheck()", mDataDeleter);
                }
            } catch (RpcException e) {
                Log.e("Nextbit.AuthorizationHandler", "SyncException when calling preflightCheck", e);
            }
        }
        return response;
    }

    /**
     * Collects the names of the device's available system features, skipping entries whose name is
     * null.
     */
    private List getSystemFeatures() {
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        List featuresList = new ArrayList<>();
        for (FeatureInfo x : features) {
            String name = x.name;
            if (name != null) {
                featuresList.add(name);
            }
        }
        return featuresList;
    }

    /**
     * Uses the lenient check, unlike the other calls in this class, and saves the auth token and
     * then the user id only when that check passes.
     */
    private boolean handleRegisterResponse(RegisterUserResponse response) throws AppException {
        if (response.hasResponseHeader()) {
            String responseCode = "Response code in RegisterUserResponse is : " + response.getResponseHeader().getResponseCode();
            if (ResponseChecker.checkResponseLenient(response.getResponseHeader(), "Nextbit.AuthorizationHandler",
                    "registerUserResponse()", mDataDeleter)) {
                mUserDetailsStore.setAuthToken(response.getAuthToken());
                storeUserId(response);
                return true;
            }
        } else {
            Log.e("Nextbit.AuthorizationHandler", "Register User has no response header, aborting: ");
        }
        return false;
    }

    private void storeUserId(RegisterUserResponse response) {
        String oldUserId;
        String newUserId = response.getUserId();
        // The previous id is read before setRegisterUserId overwrites it, otherwise the comparison
        // below could never see a change.
        oldUserId = mUserDetailsStore.getRegisterUserId();
        String userIdInQuery = "User Id in RegisterUserResponse is : " + newUserId;

        mUserDetailsStore.setRegisterUserId(newUserId);
        // Metrics learn of the user only after the new id is stored.
        mMetricsTracker.identifyUser();

        // A different user than before registered on this device: drop the old sync metadata
        if (oldUserId != null && !newUserId.equals(oldUserId)) {
            // Runs only when an old id existed and differs; a first registration or the same id
            // again deletes nothing.
            mDataDeleter.requestDelete(DeleteType.SYNC_META_DATA_DELETE);
        }
    }
}
