/*
 * Checks how connectivity changes turn into the app's local sync-network broadcasts. setUp
 * registers a LocalBroadcastManager receiver that records the action of each of the three
 * broadcasts, in order. The set method changes a network's state in the shadow ConnectivityManager
 * and sends CONNECTIVITY_ACTION, and wifiOnly changes the Wi-Fi only preference. The tests compare
 * the whole recorded list after each step, so every step must add exactly the expected broadcasts.
 * A sync network coming back must also end in a completed server sync.
 */
package com.bratano.app.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bratano.app.Host;
import com.bratano.app.R;
import com.bratano.app.serversync.SignedInTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J16: connectivity changes become the app's sync-network broadcasts, and a sync network coming back syncs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NetworkMonitorTest extends SignedInTest {
    private static final String AVAILABLE = "action_sync_network_is_available";
    private static final String NOT_AVAILABLE = "action_sync_network_is_not_available";
    private static final String NON_SYNC = "action_non_sync_network_is_available";

    /**
     * A thread-safe list, so the receiver and the test thread can both use it; its order is the
     * order in which the broadcasts arrived.
     */
    private final List<String> network = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        IntentFilter filter = new IntentFilter(AVAILABLE);
        filter.addAction(NOT_AVAILABLE);
        filter.addAction(NON_SYNC);
        LocalBroadcastManager.getInstance(device.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                network.add(intent.getAction());
            }
        }, filter);
        Host.idle();
    }

    /** The system changes a network's state and broadcasts CONNECTIVITY_ACTION. */
    private void set(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // isAvailable is true in both states; only the connected state differs between CONNECTED
        // and DISCONNECTED, and the subtype is always 0.
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast carries no extras; the changed state exists only in the shadow
        // ConnectivityManager.
        device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
    }

    @Test
    public void wifiLostAndBackSyncs() throws Exception {
        set(ConnectivityManager.TYPE_WIFI, false);
        // Losing Wi-Fi adds exactly one NOT_AVAILABLE.
        assertEquals(List.of(NOT_AVAILABLE), network);

        // Cleared, so the sync-complete broadcast awaited below can only come from Wi-Fi
        // returning.
        device.broadcasts.clear();
        set(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(List.of(NOT_AVAILABLE, AVAILABLE), network);
        device.await(() -> device.broadcasts.stream().anyMatch(i -> "action_server_sync_complete".equals(i.getAction())));
    }

    @Test
    public void mobileDataIsASyncNetworkOnlyWhenWifiOnlyIsOff() throws Exception {
        set(ConnectivityManager.TYPE_MOBILE, false);
        set(ConnectivityManager.TYPE_WIFI, false);
        set(ConnectivityManager.TYPE_MOBILE, true);
        // The two drops together add a single NOT_AVAILABLE, so a loss repeated while nothing is
        // up is not broadcast again; mobile data coming up then adds NON_SYNC, because Wi-Fi only
        // has not been turned off.
        assertEquals(List.of(NOT_AVAILABLE, NON_SYNC), network);

        set(ConnectivityManager.TYPE_MOBILE, false);
        wifiOnly("false");
        set(ConnectivityManager.TYPE_MOBILE, true);
        // Mobile data going down adds nothing here; with Wi-Fi only off, the same network coming
        // up gives AVAILABLE.
        assertEquals(List.of(NOT_AVAILABLE, NON_SYNC, AVAILABLE), network);

        // With mobile data up, turning Wi-Fi only off alone makes it a sync network.
        wifiOnly("true");
        wifiOnly("false");
        // Turning Wi-Fi only on adds nothing, and turning it off again adds one AVAILABLE; the
        // preference change alone triggers it, with no connectivity broadcast.
        assertEquals(List.of(NOT_AVAILABLE, NON_SYNC, AVAILABLE, AVAILABLE), network);
    }

    private void wifiOnly(String value) {
        // The preference is stored as the string "true" or "false", not as a boolean; commit
        // writes it synchronously, before the idle.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString(device.app.getString(R.string.pref_key_wifi_only), value).commit();
        Host.idle();
    }
}
