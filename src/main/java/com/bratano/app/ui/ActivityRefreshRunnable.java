/*
 * Runnable that sends the held InAppcastingActivity back to its home state by calling goHome when
 * run.
 */
package com.bratano.app.ui;

class ActivityRefreshRunnable implements Runnable {
    final InAppcastingActivity activity;

    ActivityRefreshRunnable(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void run() {
        this.activity.goHome();
    }
}
