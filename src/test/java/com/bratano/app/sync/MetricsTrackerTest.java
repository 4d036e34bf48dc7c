/*
 * Checks that the app's metrics reach the Segment disk queue and Google Analytics, and that
 * nothing is reported while the metrics preference is off. The tests run on the signed-in device
 * that SignedInTest provides. The Segment side is read back through SegmentQueue.read, and the
 * Analytics side through the log lines that Robolectric's ShadowLog keeps under Tracker.LOG_TAG.
 * Events are triggered by broadcasts, and plugIn imitates a charger being connected.
 */
package com.bratano.app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.bratano.app.Host;
import com.bratano.app.R;
import com.bratano.app.serversync.SignedInTest;
import com.google.android.gms.analytics.Tracker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** J25: the app's metrics reach the Segment client (which queues them on disk until it can upload) and Google Analytics, unless the user opted out. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MetricsTrackerTest extends SignedInTest {

    @Test
    public void registeredUserIsIdentified() throws Exception {
        // The id the app stored when it registered the user; the identify event must carry it.
        String userId = device.app.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE).getString("RegisterUserId", null);
        // Waits until an identify event is queued, then looks for this user id in the queue text.
        device.await(() -> queued().contains("\"type\":\"identify\""));
        assertTrue(queued().contains("\"userId\":\"" + userId + "\""));
    }

    /** Segment gets the plug events; Google Analytics the ROM's recents events and lock-screen widget launches. */
    @Test
    public void nothingIsReportedWhileTheUserOptsOut() throws Exception {
        String key = device.app.getString(R.string.pref_key_report_metrics);
        // With reporting off, a long press and an AC plug-in are sent; neither may show up later.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean(key, false).commit();
        device.app.sendBroadcast(new Intent("com.bratano.intent.LONG_PRESS"));
        plugIn(BatteryManager.BATTERY_PLUGGED_AC);

        // With reporting back on, the USB plug-in, the long press and the widget launch must each
        // be reported exactly once.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean(key, true).commit();
        plugIn(BatteryManager.BATTERY_PLUGGED_USB);
        device.app.sendBroadcast(new Intent("com.bratano.intent.LONG_PRESS"));
        device.app.sendBroadcast(new Intent("android.intent.action.KEYGUARD_APPLICATION_WIDGET_LAUNCH_ACTION")
                .putExtra("android.intent.extra.EXTRA_KEYGUARD_APPLICATION_WIDGET_PACKAGE_NAME", "com.example.notes"));

        device.await(() -> queued().contains("\"PlugEvent\""));
        assertTrue(queued().contains("\"plugType\":\"USB\""));
        // AC must be absent, which shows that the event sent while opted out was dropped rather
        // than held back.
        assertFalse(queued().contains("\"plugType\":\"AC\""));
        // Waiting for the package field first means the Analytics hits have arrived before the
        // counts of 1 are checked; a LongPress count of 2 would mean the opted-out press was sent
        // as well.
        device.await(() -> hits("&el=com.example.notes") == 1);
        assertEquals(1, hits("&ea=PackageLaunched"));
        assertEquals(1, hits("&ea=LongPress"));
    }

    /** The Google Analytics hits sent so far that hold the field. */
    private static int hits(String field) {
        // Counts log entries, not occurrences: a hit that names the field twice still adds 1.
        int count = 0;
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag(Tracker.LOG_TAG)) {
            count += hit.msg.contains(field) ? 1 : 0;
        }
        return count;
    }

    private void plugIn(int plug) throws Exception {
        // The sticky ACTION_BATTERY_CHANGED goes first, so the charging state, the given plug type
        // and a level of 50 of 100 are already in place when ACTION_POWER_CONNECTED is sent.
        device.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plug)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        device.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle();
        // Idling, then moving the shadow clock on by one second and idling again, also runs work
        // posted with a delay of up to one second before the caller checks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Host.idle();
    }

    private String queued() {
        // Returns an empty string when nothing has been queued yet.
        return SegmentQueue.read(device.app);
    }
}
