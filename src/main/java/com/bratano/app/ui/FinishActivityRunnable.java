/*
 * Runnable that finishes InAppcastingActivity when run, so the finish can be posted to a handler
 * or passed on as a callback.
 */
package com.bratano.app.ui;

class FinishActivityRunnable implements Runnable {
    final InAppcastingActivity activity;

    FinishActivityRunnable(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
