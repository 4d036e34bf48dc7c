/*
 * Broadcast receiver that records network availability on the MantleManager from two sync actions
 * and then refreshes its banner; any other action is ignored.
 */
package com.bratano.app.deathstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkStateReceiver extends BroadcastReceiver {

    final MantleManager manager;

    NetworkStateReceiver(MantleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_sync_network_is_not_available".equals(intent.getAction())) {
            // The flag is set before updateBanner so the banner reflects the new state.
            this.manager.networkAvailable = false;
            this.manager.updateBanner();
        } else if ("action_sync_network_is_available".equals(intent.getAction())) {
            this.manager.networkAvailable = true;
            this.manager.updateBanner();
        }
    }
}
