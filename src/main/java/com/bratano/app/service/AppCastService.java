/*
 * Background service that owns the AppCast pieces. On creation it builds a BluetoothConnections,
 * registers an AppCastReceiver for the two local AppCast actions and injects its own DeviceManager
 * and UserDetailsStore from the application's object graph. castApp() turns a request into an
 * AppCastPullRecord and hands it to BluetoothConnections for sending, while showCastResult() and
 * hideCastResult() report progress through local broadcasts. onDestroy() releases the Bluetooth
 * resources and unregisters the receiver.
 */
package com.bratano.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bratano.AppCastPullRecord;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.shared.Device;

import dagger.ObjectGraph;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class AppCastService extends Service {
    private static final String TAG = "Skyward.AppCastService";
    private BluetoothConnections bluetoothConnections;
    /**
     * Created with this instance at field initialisation, before onCreate, and registered only
     * with the local broadcast manager.
     */
    private BroadcastReceiver castReceiver = new AppCastReceiver(this);

    @Inject
    DeviceManager mDeviceManager;

    @Inject
    UserDetailsStore mUserDetailsStore;

    /**
     * Keyed by sync id and filled and drained only by AppCastReceiver. The map is created in
     * onCreate, so it is null before then.
     */
    Map<String, AppCastRequest> pendingCasts;

    @Override
    public void onCreate() {
        super.onCreate();

        bluetoothConnections = new BluetoothConnections(this);
        pendingCasts = new HashMap<String, AppCastRequest>();
        // Set up broadcast listeners
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_external_sync_complete");
        filter.addAction("action_appcast");

        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(
            castReceiver,
            filter
        );

        // Register this object so any injected members are satisfied
        DeathstarApplication app = (DeathstarApplication) getApplication();
        ObjectGraph objGraph = app.getObjectGraph();
        // The injected fields stay null until this call, so castApp depends on onCreate having
        // completed.
        objGraph.inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // ignored because all work arrives by broadcast.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bluetoothConnections.releaseResources();

        // Remove broadcaster
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(castReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Don't need binding.
        return null;
    }

    /**
     * Identifies the device that should receive the bluetooth message to cast to the device, and
     * sends the msg.
     * @param request The object representing the request sent to
     *         <code>AppCastService</code>.
     */
    final void castApp(final AppCastRequest request) {
        // An unknown id yields null here, which is reported as result 1 with no device name.
        Device device = mDeviceManager.findDevice(request.getDeviceId());
        if (device != null) {
            // Send the package name, version and user id
            AppCastPullRecord syncinfo = AppCastPullRecord.newBuilder()
                    .setPackageName(request.getPackageName())
                    .setVersionCode(request.getVersionCode())
                    .setVersionName(request.getVersionName())
                    .setUserId(mUserDetailsStore.getRegisterUserId())
                    .build();

            // Send the bluetooth launch message to the correct device
            String btAddress = device.getBluetoothAddress();
            // A known device without a usable address is reported as result 1 with its model name.
            if (btAddress != null && !btAddress.isEmpty()) {
                // Hide the UX of the AppCast
                hideCastResult();

                // hideCastResult is broadcast first, then the record is queued. sendLaunchMessage
                // returns without sending when there is no adapter or the address is this device's
                // own.
                bluetoothConnections.sendLaunchMessage(btAddress, device.getModelName(), syncinfo);
            } else {
                Log.e(TAG, "Bluetooth address is null for device: " +
                        device.getHashedIdentifier());

                // Report the failure
                showCastResult(1, request.getPackageName(), device.getModelName());
            }
        } else {
            Log.e(TAG, "App cast failed because device not found");

            // Report the failure
            showCastResult(1, request.getPackageName(), null);
        }
    }

    public void showCastResult(int result, String packageName, String deviceName) {
        ServiceBroadcasts.sendAppCastResult(getApplicationContext(), result, packageName, deviceName);
    }

    public void hideCastResult() {
        ServiceBroadcasts.sendAppCastBluetoothStarted(getApplicationContext());
    }
}
