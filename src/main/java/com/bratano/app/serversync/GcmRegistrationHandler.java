/*
 * Keeps this device's GCM registration id in the private "SyncPrefs" preferences and sends it to
 * the sync server. The constructor takes the context and server endpoint from the given
 * SyncClientConfig. registerDeviceIfNeeded reads the stored id and, when none is stored, hands
 * this handler to a GcmRegistrationTask. registerDevice sends a given id to the server, and
 * setGcmRegId stores one.
 */
package com.bratano.app.serversync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bratano.RegistrationRequest;
import com.bratano.RegistrationResponse;
import com.bratano.SyncRequest;
import com.bratano.UserDetails;
import com.bratano.app.R;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;

import javax.inject.Inject;

public class GcmRegistrationHandler {
    private final Context appContext;
    private final ServerEndpoint serverEndpoint;

    private final SharedPreferences syncPrefs;

    @Inject DataDeleter mDataDeleter;
    @Inject UserDetailsStore mUserDetailsStore;

    final GoogleCloudMessaging gcmClient;

    GcmRegistrationHandler(SyncClientConfig syncClientConfig) {
        ((DeathstarApplication) syncClientConfig.getContext().getApplicationContext()).getObjectGraph().inject(this);
        this.appContext = syncClientConfig.getContext();
        this.serverEndpoint = syncClientConfig.getClient();

        syncPrefs = appContext.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);

        gcmClient = GoogleCloudMessaging.getInstance(appContext);
    }

    // Starts GCM registration when no registration id is stored yet
    void registerDeviceIfNeeded() {
        String gcmRegId = getGcmRegId();
        // An empty string counts as unregistered, because getGcmRegId returns "" when no id has
        // been stored.
        if (gcmRegId == null || gcmRegId.isEmpty()) {
            new GcmRegistrationTask(this).execute();
        }
    }

    // De/persistence logic
    final String getGcmRegId() {
        // The default "" makes a missing key come back as an empty string rather than null.
        String gcmRegId = syncPrefs.getString("GcmRegId", "");
        if (gcmRegId.isEmpty()) {
            gcmRegId = "";
        }
        return gcmRegId;
    }

    final void setGcmRegId(String gcmRegId) {
        SharedPreferences.Editor editor = syncPrefs.edit();
        editor.putString("GcmRegId", gcmRegId);
        // apply writes to disk in the background, while the new value is visible to the next
        // getGcmRegId call at once.
        editor.apply();
    }

    // Network logic
    final boolean registerDevice(String gcmRegId) throws AppException {
        // With no stored user details, no request is sent and the method returns false.
        UserDetails userDetails = mUserDetailsStore.getAuthToken();
        RegistrationResponse regResponse = null;
        if (userDetails != null) {
            SyncRequest syncRequest = RequestFactory.createRequest(userDetails, 2, appContext.getString(R.string.build_version));
            RegistrationRequest registrationRequest = RegistrationRequest.newBuilder().setGcmRegId(gcmRegId).build();
            try {
                regResponse = serverEndpoint.registerDevice(syncRequest, registrationRequest);
            } catch (RpcException e) {
                // The exception is only logged; regResponse stays null, so the method falls
                // through to return false.
                Log.e("Sprocket.GcmRegistrationHandler", "SyncException when registering device", e);
            }
            // A response without a status also yields false; otherwise ResponseChecker decides the
            // result from the status, and it is also given mDataDeleter.
            if (regResponse != null && regResponse.hasStatus()) {
                return ResponseChecker.checkResponse(regResponse.getStatus(),
                        "Sprocket.GcmRegistrationHandler", "registerDeviceGcmRegId()", mDataDeleter);
            }
        }
        return false;
    }
}
