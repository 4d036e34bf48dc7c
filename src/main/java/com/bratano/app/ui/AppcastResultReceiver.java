/*
 * Broadcast receiver that routes cast events into InAppcastingActivity by action string. A result
 * broadcast is reported through onCastResult with a formatted device name. A bluetooth-started
 * broadcast arms the activity's timeout runnable on its handler. A process-observer broadcast
 * records the package that left the foreground and sends a cast request. Any other action is
 * ignored.
 */
package com.bratano.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

class AppcastResultReceiver extends BroadcastReceiver {
    final InAppcastingActivity activity;

    AppcastResultReceiver(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_appcast_result".equals(intent.getAction())) {
            // If the broadcast carries no result extra, -1 is passed on to onCastResult.
            int result = intent.getIntExtra("extra_result", -1);
            String packageName = intent.getStringExtra("extra_package_name");
            String deviceModel = intent.getStringExtra("extra_device_name");
            // getStringExtra returns null when the extra is missing, so the formatter may receive
            // null.
            String deviceName = activity.formatDeviceName(deviceModel);

            activity.onCastResult(result, packageName, deviceName);
        } else if ("action_appcast_bluetooth_started".equals(intent.getAction())) {
            // start a timeout timer
            activity.handler.postDelayed(activity.timeoutRunnable, 7000L);
        } else if ("action_process_observer_change".equals(intent.getAction())) {
            // a process left the foreground: remember its package and send the cast request
            int uid = intent.getIntExtra("extra_uid", 0);
            PackageManager packageManager = activity.getPackageManager();
            String[] possiblePackages = packageManager.getPackagesForUid(uid);
            // The default of true means a broadcast without this extra counts as still in the
            // foreground and triggers nothing.
            boolean foreground = intent.getBooleanExtra("extra_foreground", true);
            // A uid can map to several packages, and only the first is kept. A null or empty
            // array, as for an unknown uid, skips the request.
            if (possiblePackages != null && !(possiblePackages.length == 0) && !foreground) {
                activity.previousPackage = possiblePackages[0];
                activity.sendCastRequest();
            }
        }
    }
}
