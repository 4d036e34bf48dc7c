/*
 * Tracks whether wifi and mobile are connected, along with the wifi-only preference, and turns
 * them into a ConnectivityState. The constructor reads the preference, takes a first network
 * snapshot, and then registers a connectivity broadcast receiver and a preference listener; close
 * undoes both registrations. On each connectivity change the snapshot is refreshed, and if either
 * flag changed, broadcasts announce that the sync network was gained or lost. A further non-sync
 * broadcast goes out when mobile comes up while wifi-only is on. Turning off the wifi-only setting
 * can also announce that sync is available.
 */
package com.bratano.app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.bratano.app.R;
import com.bratano.app.service.ServiceBroadcasts;

/**
 * Accesses SharedPreferences xml files for information regarding
 * connectivity. Also monitors for changes to our settings that could
 * have an effect on our overall connectivity.
 */
public class NetworkMonitor implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final Context context;
    /**
     * The resources key for the wifi-only setting, read once and compared against in
     * onSharedPreferenceChanged.
     */
    private final String wifiOnlyKey;

    private BroadcastReceiver connectivityReceiver;
    private SharedPreferences preferences;
    /**
     * These flags are volatile so readers on other threads see each write without locking; the
     * three are written separately, not as one unit.
     */
    private volatile boolean wifiOnly;
    private volatile boolean wifiConnected;
    private volatile boolean mobileConnected;

    public NetworkMonitor(Context c) {

        context = c;
        wifiOnlyKey = context.getResources().getString(R.string.pref_key_wifi_only);

        preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The setting is stored as a string: "true" in any case parses to true, any other text to
        // false, and a missing value falls back to "true".
        wifiOnly =
                Boolean.parseBoolean(
                        preferences.getString(wifiOnlyKey, "true"));

        // The snapshot is taken before the receiver is registered, so the first change event has
        // real before-values to compare against.
        refreshNetworkState();

        connectivityReceiver = new ConnectivityChangeReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, filter);

        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * A flag is true only in the CONNECTED state; a CONNECTING state, or a null NetworkInfo when
     * the device lacks that network type, leaves it false.
     */
    private void refreshNetworkState() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo Wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        wifiConnected =
                ((Wifi != null) && (Wifi.getState() == NetworkInfo.State.CONNECTED));

        NetworkInfo Mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        mobileConnected =
                ((Mobile != null) && (Mobile.getState() == NetworkInfo.State.CONNECTED));
    }

    protected void handleConnectivityChange() {

        // The state and both raw flags are captured before the refresh so the change can be
        // classed afterwards.
        ConnectivityState beforeState = getState();

        boolean beforeWifi = wifiConnected;
        boolean beforeMobile = mobileConnected;

        refreshNetworkState();

        ConnectivityState afterState = getState();

        String logWifi = "connectivity change, wifiAvailable=" + wifiConnected;
        String logMobile = "Mobile data status=" + mobileConnected;

        // Broadcasts happen only when a raw flag flipped; a call where neither flag changed sends
        // nothing.
        boolean statusChanged = hasChanged(beforeWifi, wifiConnected, beforeMobile, mobileConnected);

        // For example, with wifi-only on, wifi going from off to on moves WAITING_FOR_WIFI to
        // CONNECTED and sends sync-available. With wifi-only off, mobile dropping while wifi stays
        // up changes a flag but not the state, so no sync broadcast goes out.
        if (statusChanged) {
            if (beforeState != ConnectivityState.CONNECTED &&
                    afterState == ConnectivityState.CONNECTED) {
                ServiceBroadcasts.sendSyncNetworkIsAvailable(context);
            } else if (beforeState == ConnectivityState.CONNECTED &&
                    afterState != ConnectivityState.CONNECTED) {
                ServiceBroadcasts.sendSyncNetworkIsNotAvailable(context);
            }

            // With wifi-only on, mobile coming up leaves the sync state where it was, so this
            // separate broadcast reports it; mobile going down sends nothing here.
            if (wifiOnly && becameAvailable(beforeMobile, mobileConnected)) {
                ServiceBroadcasts.sendNonSyncNetworkIsAvailable(context);
            }
        }
    
    }

    /**
     * True only for a false-to-true edge.
     */
    private boolean becameAvailable(boolean before, boolean after) {
        return after && before != after;
    }

    private boolean hasChanged(boolean beforeWifi, boolean afterWifi, boolean beforeMobile, boolean afterMobile) {
        return (beforeWifi != afterWifi) || (beforeMobile != afterMobile);
    }

    /**
     * Only the wifi-only key matters here. Turning wifi-only off while on mobile alone moves
     * WAITING_FOR_WIFI to CONNECTED and sends sync-available; turning it on never sends a
     * not-available broadcast.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
        if (wifiOnlyKey.equals(key)) {
            // The state is read before wifiOnly is updated, so it still reflects the old setting.
            ConnectivityState beforeState = getState();
            wifiOnly = Boolean.parseBoolean(sharedPreferences.getString(key, "true"));
            if (beforeState != ConnectivityState.CONNECTED && isConnected()) {
                ServiceBroadcasts.sendSyncNetworkIsAvailable(context);
            }
        }
    }

    /**
     * Undoes both registrations made in the constructor. The flags keep their last values, so
     * getState goes on answering from the final snapshot.
     */
    public void close() {
        context.unregisterReceiver(connectivityReceiver);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        preferences = null;
        connectivityReceiver = null;
    }

    public boolean isConnected() {
        return (getState() == ConnectivityState.CONNECTED);
    }

    /**
     * With wifi-only on, mobile is ignored, so wifi off and mobile on gives WAITING_FOR_WIFI.
     * Otherwise either network gives CONNECTED, and neither gives WAITING_FOR_CONNECTIVITY.
     */
    public ConnectivityState getState() {
        
        ConnectivityState state;
        if (wifiOnly) {
            state =
                    (wifiConnected) ? ConnectivityState.CONNECTED : ConnectivityState.WAITING_FOR_WIFI;
        } else if (!wifiConnected && !mobileConnected) {
            state = ConnectivityState.WAITING_FOR_CONNECTIVITY;
        } else {
            state = ConnectivityState.CONNECTED;
        }

        return state;
    }

    /**
     * Reports the raw flag regardless of the wifi-only setting, unlike isConnected.
     */
    public boolean isWifiAvailable() {
        return wifiConnected;
    }

    public boolean isAnyNetworkAvailable() {
        return wifiConnected || mobileConnected;
    }
}
