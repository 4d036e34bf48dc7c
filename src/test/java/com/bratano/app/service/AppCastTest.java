package com.bratano.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bratano.AuthType;
import com.bratano.DeviceInfo;
import com.bratano.UserDetails;
import com.bratano.app.R;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.serversync.SignedInDevice;
import com.bratano.app.ui.InAppcastingActivity;
import com.bratano.client.impl.HttpServerEndpoint;
import com.bratano.rpc.RequestFactory;
import com.bratano.standin.SyncServer;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * J18 + J19: AppCast over Bluetooth. The user's other phone runs this same app, signed in to the
 * same account; its stand-in here is this app's own Bluetooth listener, reached through a
 * connected pair of Robolectric sockets (an RFCOMM link between the two phones' radios).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {AppCastTest.Radio.class, AppCastTest.RemoteRadio.class})
public class AppCastTest {
    static final String PKG = "com.example.notes";
    static final int UID = 10123;
    static final String OWN_ADDRESS = "00:11:22:33:44:01";
    static final String OTHER_ADDRESS = "00:11:22:33:44:02";
    static final String OTHER_CLIENT_ID = "other-phone";

    private final SyncServer server = new SyncServer();
    private SignedInDevice device;

    /** This phone's adapter: records the RFCOMM listeners by service UUID. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        static final Map<UUID, BluetoothServerSocket> listeners = new ConcurrentHashMap<>();

        @Implementation
        protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
            BluetoothServerSocket socket = super.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
            listeners.put(uuid, socket);
            return socket;
        }
    }

    /** A remote phone: an RFCOMM socket to it is joined to the listener of that service UUID. */
    @Implements(BluetoothDevice.class)
    public static class RemoteRadio extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket client = super.createRfcommSocketToServiceRecord(uuid);
            BluetoothServerSocket listener = Radio.listeners.get(uuid);
            if (listener == null) {
                throw new IOException("No listener for " + uuid);
            }
            BluetoothSocket accepted = ((ShadowBluetoothServerSocket) Shadow.extract(listener))
                    .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OWN_ADDRESS));
            ShadowBluetoothSocket clientEnd = Shadow.extract(client);
            ShadowBluetoothSocket acceptedEnd = Shadow.extract(accepted);
            clientEnd.setOutputStream(acceptedEnd.getInputStreamFeeder());
            acceptedEnd.setOutputStream(clientEnd.getInputStreamFeeder());
            return client;
        }
    }

    @Before
    public void setUp() throws Exception {
        Radio.listeners.clear();
        String url = server.start();
        device = SignedInDevice.signIn(url);
        device.install(PKG, UID, "note.txt", "first");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress(OWN_ADDRESS);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        registerOtherPhone(url);
        device.start();
        // The start-up scan registers the app; the start-up sync lists the account's two phones.
        device.await(() -> device.get(DatabaseHelper.class).getSyncGroupStore().getSyncGroupState(PKG)
                == SyncGroupState.REGISTERED);
        device.await(() -> device.get(DeviceManager.class).getDevices().length == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The other phone signs in to the same account and registers with its Bluetooth address. */
    private static void registerOtherPhone(String url) throws Exception {
        HttpServerEndpoint endpoint = new HttpServerEndpoint(url, null);
        UserDetails auth = endpoint.registerUser(RequestFactory.createAnonymousRequest(2, "test"),
                RequestFactory.createRegisterUserRequest(SignedInDevice.ACCOUNT.name, OTHER_CLIENT_ID,
                        AuthType.GOOGLE_AUTH_V1, Collections.<String>emptyList())).getAuthToken();
        endpoint.registerDevice(RequestFactory.createRequest(auth, 2, "test"), DeviceInfo.newBuilder()
                .setAccountId(OTHER_CLIENT_ID).setAbstractDeviceId("other-serial").setModelName("Other")
                .setBluetoothAddress(OTHER_ADDRESS).setSmallestHorizontalWidthDp(360).build());
    }

    @Test
    public void appPickedInThePickerIsCastAndLaunchedOnTheOtherPhone() throws Exception {
        ActivityController<InAppcastingActivity> picker = Robolectric.buildActivity(InAppcastingActivity.class,
                new Intent().putExtra("com.cyanogenmod.intent.extra.CURRENT_PACKAGE_NAME", PKG)).setup();
        ListView list = picker.get().findViewById(R.id.appcast_device_list);
        View row = list.getChildAt(0);
        touch(list, MotionEvent.ACTION_DOWN, row);
        touch(list, MotionEvent.ACTION_UP, row);
        // The app went to the background behind the picker.
        device.rom.processObservers.foregroundActivitiesChanged(4321, UID, false);

        device.await(() -> picker.get().isFinishing());
        Intent launch;
        while ((launch = shadowOf(device.app).getNextStartedActivity()) != null
                && !PKG.equals(launch.getComponent() == null ? launch.getPackage() : launch.getComponent().getPackageName())) {
            // other activities
        }
        assertTrue(launch != null);
    }

    private static void touch(ListView list, int action, View row) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, row.getLeft() + row.getWidth() / 2f,
                row.getTop() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
