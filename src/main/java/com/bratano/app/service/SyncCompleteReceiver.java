/*
 * Finishes an incoming AppCast request on this device. AcceptThread leaves a pending package and
 * sync id under stateLock, and when the matching sync-complete broadcast arrives, this receiver
 * plays the launch sound, starts the package's launcher activity and sets launchPending. The next
 * process-observer broadcast reporting a foreground process then posts a KeyguardUnlockTask after
 * the platform's short animation time and clears the flag. Broadcasts that arrive while no package
 * is pending are ignored.
 */
package com.bratano.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

class SyncCompleteReceiver extends BroadcastReceiver {
    final BluetoothConnections connections;

    SyncCompleteReceiver(final BluetoothConnections connections) {
        this.connections = connections;
    }

    public void onReceive(final Context context, final Intent intent) {

        synchronized (connections.stateLock) {
            if (connections.pendingPackage != null) {
                if ("action_external_sync_complete".equals(intent.getAction())) {
                    final String syncId = intent.getStringExtra("extra_sync_id");
                    // Sync ids created elsewhere, such as by AppCastReceiver for outgoing casts,
                    // don't match and skip the launch.
                    if (syncId != null && syncId.equals(connections.syncId)) {
                        final PackageManager pm = connections.appCastService.getPackageManager();
                        final Intent launchIntent = pm.getLaunchIntentForPackage(connections.pendingPackage);

                        // A package with no launcher activity gets no launch, no sound and no
                        // later keyguard dismissal.
                        if (launchIntent != null) {
                            final String msg = "launching app after sync completed, syncId: " + syncId;

                            connections.mMetricsTracker.trackAppLaunchOnReceive(connections.pendingPackage, false);

                            connections.mediaPlayer.start();
                            connections.appCastService.startActivity(launchIntent);
                            connections.launchPending = true;
                        }
                    } else {
                        final String msg = "skipping app launch for syncId: " + syncId;
                    }
                } else if ("action_process_observer_change".equals(intent.getAction())) {
                    /* If we were just waiting for a pull to happen, and the process is in the
                     * foreground now then the pull must have succeeded. Clear the launch pending
                     * state.
                     */
                    final boolean isForeground = intent.getBooleanExtra(
                        "extra_foreground", true);
                    // The extra defaults to true, so a broadcast without it counts as foreground.
                    // Clearing launchPending below means only the first such broadcast after a
                    // launch schedules a dismissal.
                    if (isForeground && connections.launchPending) {
                        /* If the process just transitioned to the foreground then give some time
                         * for the screen to animate in. Once it's animated in, then extinguish
                         * the keyguard.
                         */
                        final KeyguardUnlockTask task = new KeyguardUnlockTask(this);
                        // config_shortAnimTime is a platform integer in milliseconds and is used
                        // directly as the post delay.
                        final int duration = connections.appCastService.getResources()
                            .getInteger(android.R.integer.config_shortAnimTime);
                        connections.mainHandler.postDelayed(task, duration);

                        connections.launchPending = false;
                    }
                }
            }
        }
    }
}
