/*
 * Tests casting an app to another phone over Bluetooth, with both ends of the link inside this
 * app. Radio records every RFCOMM listener the app opens, and RemoteRadio joins a client socket to
 * the listener with the same UUID by crossing the two sockets' streams, or makes connect fail when
 * none listens. setUp signs in, installs the package, turns the adapter on, registers a second
 * phone with the server and starts the services; each test then taps the first picker row and
 * waits for the action_appcast_result broadcast. The private await drains loopers itself but skips
 * the Bluetooth worker, which blocks while reading.
 */
package com.bratano.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bratano.app.R;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.serversync.OtherDevice;
import com.bratano.app.serversync.PackageCharacteristicsEvaluator;
import com.bratano.app.serversync.SignedInDevice;
import com.bratano.app.ui.InAppcastingActivity;
import com.bratano.standin.SyncServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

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
    // The uid install maps to PKG; foregroundActivitiesChanged reports this uid.
    static final int UID = 10123;
    // This phone's adapter address; RemoteRadio reports incoming connections as coming from it.
    static final String OWN_ADDRESS = "00:11:22:33:44:01";
    static final String OTHER_ADDRESS = "00:11:22:33:44:02";

    private final SyncServer server = new SyncServer();
    private SignedInDevice device;

    /** This phone's adapter: records the RFCOMM listeners by service UUID. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        /**
         * Static so RemoteRadio can reach listeners opened through Radio; keyed by service UUID
         * and cleared in setUp.
         */
        static final Map<UUID, BluetoothServerSocket> listeners = new ConcurrentHashMap<>();

        @Implementation
        protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
            // The shadow's own server socket is kept so RemoteRadio can hand it a connection.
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
            // The client end comes from the shadow's plain RFCOMM socket; only the pairing of the
            // two ends matters.
            BluetoothSocket client = super.createRfcommSocketToServiceRecord(uuid);
            BluetoothServerSocket listener = Radio.listeners.get(uuid);
            if (listener == null) {
                // Out of reach, or its Bluetooth is off: the connect fails (the shadow throws the
                // set exception from connect() once the socket is closed).
                ((ShadowBluetoothSocket) Shadow.extract(client)).setConnectException(new IOException("read failed"));
                client.close();
                return client;
            }
            // deviceConnected gives the listener an accepted socket, as if this phone had
            // connected.
            BluetoothSocket accepted = ((ShadowBluetoothServerSocket) Shadow.extract(listener))
                    .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OWN_ADDRESS));
            ShadowBluetoothSocket clientEnd = Shadow.extract(client);
            ShadowBluetoothSocket acceptedEnd = Shadow.extract(accepted);
            // Each end writes into the other's input feeder, so bytes written on one side are read
            // on the other.
            clientEnd.setOutputStream(acceptedEnd.getInputStreamFeeder());
            acceptedEnd.setOutputStream(clientEnd.getInputStreamFeeder());
            return client;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before sign-in, so only listeners opened in this test can be joined.
        Radio.listeners.clear();
        // The phone's media stack plays the app's sounds (swipe_b, land_b).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        String url = server.start();
        device = SignedInDevice.signIn(url);
        device.install(PKG, UID, "note.txt", "first");
        shadowOf(device.app.getPackageManager()).getInternalMutablePackageInfo(PKG).versionName = "1.0";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Address, state and enabled flag are set before device.start, so the services see
        // Bluetooth on when they start.
        shadowOf(adapter).setAddress(OWN_ADDRESS);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        new OtherDevice(url, null).registerDevice(OTHER_ADDRESS); // signed in to the same account
        device.start();
        // The start-up scan registers the app; the start-up sync lists the account's two phones.
        await(() -> device.get(PackageCharacteristicsEvaluator.class).isSyncEligible(PKG));
        await(() -> device.get(DeviceManager.class).getDevices().length == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appPickedInThePickerIsCastAndLaunchedOnTheOtherPhone() throws Exception {
        // Registered before the picker opens so the result broadcast cannot be missed.
        List<Intent> results = record("action_appcast_result");
        ActivityController<InAppcastingActivity> picker = Robolectric.buildActivity(InAppcastingActivity.class,
                new Intent().putExtra("com.cyanogenmod.intent.extra.CURRENT_PACKAGE_NAME", PKG)).setup();
        ListView list = picker.get().findViewById(R.id.appcast_device_list);
        View row = list.getChildAt(0);
        // Down and up on the same row make a tap that picks it.
        touch(list, MotionEvent.ACTION_DOWN, row);
        touch(list, MotionEvent.ACTION_UP, row);
        // The app went to the background behind the picker.
        device.rom.processObservers.foregroundActivitiesChanged(4321, UID, false);

        // The sender got result 0 (launched) back over the link; the picker then plays out and goes home.
        await(() -> results.size() == 1);
        assertEquals(0, results.get(0).getIntExtra("extra_result", -1));
        assertEquals(PKG, results.get(0).getStringExtra("extra_package_name"));
        // The receiving side synced under its own id, then launched the app and dismissed the keyguard.
        await(() -> started(PKG));
        // The same uid returns to the foreground under a new pid, as the launched app.
        device.rom.processObservers.foregroundActivitiesChanged(4322, UID, true);
        // Two seconds of main-looper time let the delayed steps after the launch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exactly one keyguard dismissal is expected.
        assertEquals(1, device.rom.keyguard.dismissed);
        assertTrue(started(Intent.CATEGORY_HOME));
    }

    @Test
    public void unreachablePhoneEndsInTheRetryDialog() throws Exception {
        // With no listener left, RemoteRadio makes the connect fail.
        Radio.listeners.clear();
        List<Intent> results = record("action_appcast_result");
        ActivityController<InAppcastingActivity> picker = Robolectric.buildActivity(InAppcastingActivity.class,
                new Intent().putExtra("com.cyanogenmod.intent.extra.CURRENT_PACKAGE_NAME", PKG)).setup();
        ListView list = picker.get().findViewById(R.id.appcast_device_list);
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(0));
        device.rom.processObservers.foregroundActivitiesChanged(4321, UID, false);

        await(() -> results.size() == 1);
        // The test expects result 2, the retry dialog titled pass_failure_title, and no launch.
        assertEquals(2, results.get(0).getIntExtra("extra_result", -1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(device.app.getString(R.string.pass_failure_title), shadowOf(dialog).getTitle().toString());
        assertFalse(started(PKG));
    }

    // Kept across calls because getNextStartedActivity consumes each intent; once read it is only
    // found here.
    private final List<String> started = new ArrayList<>();

    /** Whether an activity of the package (or category) has been started. */
    private boolean started(String name) {
        // Drains every started activity, keeping component packages and categories in one list
        // that answers both kinds of query.
        for (Intent intent; (intent = shadowOf(device.app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getPackageName());
            }
            if (intent.getCategories() != null) {
                started.addAll(intent.getCategories());
            }
        }
        return started.contains(name);
    }

    private List<Intent> record(String action) {
        // Collects every local broadcast of the action in the order received.
        List<Intent> intents = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(device.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(action));
        return intents;
    }

    /**
     * Like SignedInDevice.await, but leaves the Bluetooth worker's looper alone: while a cast is on
     * the link it blocks in the socket read, so a broken exchange fails here instead of hanging.
     * Segment's own threads are left alone too: an earlier app's dispatcher may be dying.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Half the limit of SignedInDevice.await: 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idles each live, busy looper except the Bluetooth worker and threads whose names
            // start with Segment-.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                String name = looper.getThread().getName();
                if (!"Skyward.BluetoothConnections".equals(name) && !name.startsWith("Segment-")
                        && looper.getThread().isAlive() && !shadowOf(looper).isIdle()) {
                    shadowOf(looper).idle();
                }
            }
            Thread.sleep(10);
        }
    }

    private static void touch(ListView list, int action, View row) {
        // Down and up share the event time; the point is the row's centre in list coordinates,
        // since getLeft and getTop are relative to the list.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, row.getLeft() + row.getWidth() / 2f,
                row.getTop() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool after dispatch.
        event.recycle();
    }
}
