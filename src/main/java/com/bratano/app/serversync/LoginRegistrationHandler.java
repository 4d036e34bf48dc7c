/*
 * Registers this device with the sync server. registerDevice reads the auth token and builds a
 * DeviceInfo from build properties, the client id, Bluetooth and Wi-Fi addresses, feature bit
 * flags, a SHA-256 digest of the serial and the smallest screen width in dp. It then sends the
 * Register RPC and passes the response header to the lenient check. The constructor has the
 * application's object graph fill the injected fields before any of this runs.
 */
package com.bratano.app.serversync;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bratano.DeviceInfo;
import com.bratano.SyncRequest;
import com.bratano.SyncResponse;
import com.bratano.UserDetails;
import com.bratano.app.R;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.deathstar.DeviceNames;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;
import com.bratano.util.DigestUtils;

import java.util.Locale;

import javax.inject.Inject;

/**
 * LoginRegistrationHandler wraps the Register RPC.
 */
public class LoginRegistrationHandler {

    public LoginRegistrationHandler(final SyncClientConfig syncClientConfig) {
        this.context = syncClientConfig.getContext();
        this.syncClient = syncClientConfig.getClient();

        DeathstarApplication app = (DeathstarApplication) this.context.getApplicationContext();
        // This fills mDataDeleter and mUserDetailsStore; both registerDevice and buildDeviceInfo
        // read mUserDetailsStore.
        app.getObjectGraph().inject(this);
    }

    @Inject DataDeleter mDataDeleter;

    @Inject UserDetailsStore mUserDetailsStore;

    private final Context context;

    private final ServerEndpoint syncClient;

    /**
     * Wraps the Register RPC, call this to register with the server this device's sync
     * information.
     * @return Response from the Register RPC, or null if it failed or has no header.
     */
    SyncResponse registerDevice() throws AppException {
        // Load auth token from the UserDetailsStore. We expect to have it.
        UserDetails auth = mUserDetailsStore.getAuthToken();
        // Without a token no request is sent, and the caller gets the same null as for a failed
        // call.
        if (auth == null) {
            Log.e("Nextbit.LoginRegistrationHandler", "Missing authToken in registerDevice");
            return null;
        }

        DeviceInfo deviceInfo = buildDeviceInfo();
        SyncResponse response;
        try {
            SyncRequest request = RequestFactory.createRequest(
                    auth,
                    2,
                    this.context.getString(R.string.build_version));
            response = syncClient.registerDevice(request, deviceInfo);
        } catch (RpcException e) {
            Log.e("Nextbit.LoginRegistrationHandler", "SyncException when registering device", e);
            // Folding the RPC failure into null means callers see one null for a missing token, a
            // failed call or a response without a header.
            response = null;
        }
        if (response == null) {
            return null;
        }
        if (!response.hasHeader()) {
            return null;
        }
        // The lenient check's result is not used; any response that has a header is returned.
        ResponseChecker.checkResponseLenient(response.getHeader(), "Nextbit.LoginRegistrationHandler", "registerDevice()",
                mDataDeleter);
        return response;
    }

    private DeviceInfo buildDeviceInfo() {
        PackageManager packageManager = this.context.getPackageManager();

        // Both addresses start as the empty string and are replaced only by a non-null value, so
        // DeviceInfo never receives null for them.
        String bluetoothMac = "";
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth != null && bluetooth.getAddress() != null) {
            bluetoothMac = bluetooth.getAddress();
        }

        String wifiMac = "";
        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            wifiMac = wifiInfo.getMacAddress();
        }

        // Capability bit flags reported to the server.
        int capabilities = 0;
        // Each feature sets its own bit; a device with Bluetooth and Wi-Fi but neither BLE nor
        // Wi-Fi Direct reports 0x1 | 0x1000 = 0x1001.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            capabilities |= 0x1;
        }

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            capabilities |= 0x10;
        }

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)) {
            capabilities |= 0x100;
        }

        // Either Wi-Fi or telephony sets the 0x1000 bit, so a device with telephony but no Wi-Fi
        // still gets it.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            capabilities |= 0x1000;
        }

        // The serial is sent only as the SHA-256 hex digest of its bytes, and telephony is
        // reported as its own flag apart from the capability bits.
        DeviceInfo deviceInfo = RequestFactory.createDeviceInfo(
                Build.ID,
                mUserDetailsStore.getClientId(),
                Build.TYPE,
                Build.VERSION.SDK_INT,
                Build.BRAND,
                Locale.getDefault().toString(),
                packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY),
                DeviceNames.getDisplayModel(),
                3,
                DigestUtils.sha256Hex(Build.SERIAL.getBytes()),
                getSmallestWidthDp(),
                bluetoothMac,
                wifiMac,
                capabilities);
        return deviceInfo;
    }

    /**
     * Reads the default display's current metrics and hands them to computeSmallestWidthDp, which
     * holds the arithmetic.
     */
    int getSmallestWidthDp() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return computeSmallestWidthDp(displayMetrics);
    }

    int computeSmallestWidthDp(DisplayMetrics displayMetrics) {
        // The shorter side is picked whatever the orientation: for 1080 by 1920 pixels it starts
        // at 1920 and becomes 1080.
        int widthPixels = displayMetrics.heightPixels;
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            widthPixels = displayMetrics.widthPixels;
        }
        // Dividing by density turns pixels into dp, and the cast truncates: 1080 at density 2.625
        // gives 411.43, returned as 411.
        return (int) (widthPixels / displayMetrics.density);
    }
}
