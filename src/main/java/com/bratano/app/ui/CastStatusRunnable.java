/*
 * Runnable that reports result code 2 to onCastResult for the last app package, using the selected
 * device's name as read at run time.
 */
package com.bratano.app.ui;

class CastStatusRunnable implements Runnable {
    final InAppcastingActivity activity;

    CastStatusRunnable(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void run() {
        activity.onCastResult(2, activity.lastAppPackage, activity.getDeviceNameById(activity.selectedDeviceId));
    }
}
