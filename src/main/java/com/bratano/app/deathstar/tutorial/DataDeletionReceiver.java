/*
 * Starts account setup when a data-deletion-completed broadcast arrives, but only while the
 * activity is initializing and the sign-in handler still reports INIT.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratano.app.sync.AccountSyncState;

class DataDeletionReceiver extends BroadcastReceiver {
    final TutorialActivity activity;

    DataDeletionReceiver(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_data_deletion_completed".equals(intent.getAction()) && this.activity.initializing && AccountSyncState.INIT == this.activity.mSignInHandler.getAccountState()) {
            // Cleared before setup starts, so a repeated broadcast cannot start setup a second
            // time.
            this.activity.initializing = false;
            this.activity.startAccountSetup();
        }
    }
}
