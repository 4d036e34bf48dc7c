/*
 * Checks two system broadcasts the coordinator handles. Power connected is reported as a PlugEvent
 * built from the sticky ACTION_BATTERY_CHANGED intent, but only after a delay on the service
 * handler's looper. Screen on starts a server sync only once the device list holds another phone,
 * so the test counts action_server_sync_complete broadcasts before and after a second phone
 * registers.
 */
package com.bratano.app.serversync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import com.bratano.app.Host;
import com.bratano.app.sync.SegmentQueue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J15: plugging in reports the battery state to the metrics; the screen coming on syncs when the user has other devices. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ScreenPowerTest extends SignedInTest {

    @Test
    public void powerConnectedReportsTheBatteryState() throws Exception {
        // Sticky, so the battery state can still be read after it was sent; level 45 of scale 100
        // is expected as chargePercent 0.45.
        device.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));

        device.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle();
        // Nothing is queued right after the broadcast: the report waits on the service handler,
        // whose looper is moved on one second next.
        assertFalse(read().contains("PlugEvent"));
        shadowOf(device.service.handler.getLooper()).idleFor(Duration.ofSeconds(1));

        device.await(() -> read().contains("\"PlugEvent\""));
        String queued = read();
        // onWifi is true because signIn turned Wi-Fi on.
        assertTrue(queued, queued.contains("\"pluggedIn\":true") && queued.contains("\"plugType\":\"AC\"")
                && queued.contains("\"chargePercent\":0.45") && queued.contains("\"onWifi\":true"));
    }

    @Test
    public void screenOnSyncsOnlyWithOtherDevices() throws Exception {
        // Lets start-up work settle and clears the record, so the start-up sync's completion is
        // not counted.
        Host.idle();
        device.broadcasts.clear();
        device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        assertEquals(0, serverSyncs());

        // The user signs in on another phone, which registers itself with the server.
        new OtherDevice(System.getProperty("bratano.server.url"), null).registerDevice("");
        device.service.requestSync(); // lists the devices: now the other phone too
        // Waits for the single sync from requestSync and for the device list to hold both phones.
        device.await(() -> serverSyncs() == 1 && device.service.mDeviceManager.getDevices().length == 2);

        // Cleared again so only the screen-on sync counts; reaching 1 shows screen on now syncs.
        device.broadcasts.clear();
        device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        device.await(() -> serverSyncs() == 1);
    }

    private int serverSyncs() {
        int count = 0;
        for (Intent intent : device.broadcasts) {
            // Only server completions are counted, not external ones.
            count += "action_server_sync_complete".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private String read() {
        return SegmentQueue.read(device.app);
    }
}
