/*
 * Forwards every broadcast it receives to its NetworkMonitor without reading the intent, so any
 * filtering depends on how the receiver was registered.
 */
package com.bratano.app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each CONNECTIVITY_ACTION broadcast to the NetworkMonitor that registered it.
 */
class ConnectivityChangeReceiver extends BroadcastReceiver {
    final NetworkMonitor monitor;

    ConnectivityChangeReceiver(NetworkMonitor networkMonitor) {
        monitor = networkMonitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        monitor.handleConnectivityChange();
    }
}
