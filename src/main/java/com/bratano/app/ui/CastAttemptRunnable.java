/*
 * Runnable with two modes chosen at construction. With startCast, it marks the activity
 * ATTEMPTED_CAST and plays the finish animation, whose callback shows the first tutorial.
 * Otherwise it reveals the progress views with the selected device's name.
 */
package com.bratano.app.ui;

import android.view.View;

class CastAttemptRunnable implements Runnable {
    final InAppcastingActivity activity;
    final boolean startCast;

    CastAttemptRunnable(InAppcastingActivity inAppcastingActivity, boolean z) {
        this.activity = inAppcastingActivity;
        this.startCast = z;
    }

    @Override
    public void run() {
        if (this.startCast) {
            this.activity.castState = CastPhase.ATTEMPTED_CAST;
            this.activity.playFinishAnimation(new CastRetryRunnable(this));
        } else if (this.activity.castState == CastPhase.ATTEMPTING_CAST) {
            String deviceName = this.activity.getDeviceNameById(this.activity.selectedDeviceId);
            this.activity.progressDeviceText.setText(deviceName);
            this.activity.progressDeviceText.setVisibility(View.VISIBLE);
            this.activity.progressText.setVisibility(View.VISIBLE);
            this.activity.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
