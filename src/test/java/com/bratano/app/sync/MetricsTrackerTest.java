package com.bratano.app.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.bratano.app.Host;
import com.bratano.app.R;
import com.bratano.app.serversync.SignedInDevice;
import com.bratano.standin.SyncServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemClock;

/** J25: the app's metrics reach the Segment client (which queues them on disk until it can upload), unless the user opted out. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MetricsTrackerTest {
    private final SyncServer server = new SyncServer();
    private SignedInDevice device;

    @Before
    public void setUp() throws Exception {
        SegmentQueue.reset();
        device = SignedInDevice.signIn(server.start()).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredUserIsIdentified() throws Exception {
        String userId = device.app.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE).getString("RegisterUserId", null);
        device.await(() -> queued().contains("\"type\":\"identify\""));
        assertTrue(queued().contains("\"userId\":\"" + userId + "\""));
    }

    @Test
    public void nothingIsReportedWhileTheUserOptsOut() throws Exception {
        String key = device.app.getString(R.string.pref_key_report_metrics);
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean(key, false).commit();
        plugIn(BatteryManager.BATTERY_PLUGGED_AC);

        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean(key, true).commit();
        plugIn(BatteryManager.BATTERY_PLUGGED_USB);

        device.await(() -> queued().contains("\"PlugEvent\""));
        assertTrue(queued().contains("\"plugType\":\"USB\""));
        assertFalse(queued().contains("\"plugType\":\"AC\""));
    }

    private void plugIn(int plug) throws Exception {
        device.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plug)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        device.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Host.idle();
    }

    private String queued() {
        return SegmentQueue.read(device.app);
    }
}
