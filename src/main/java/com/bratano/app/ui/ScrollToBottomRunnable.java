/*
 * Runnable that scrolls deviceScrollView all the way to its right end using FOCUS_RIGHT, despite
 * the class name.
 */
package com.bratano.app.ui;

import android.view.View;

class ScrollToBottomRunnable implements Runnable {
    final InAppcastingActivity activity;

    ScrollToBottomRunnable(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void run() {
        this.activity.deviceScrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
