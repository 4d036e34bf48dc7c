/*
 * Touch listener that consumes every event and redirects it. In a landscape layout that is not
 * full width, events go to the device scroll view; otherwise they go to the device list.
 */
package com.bratano.app.ui;

import android.view.MotionEvent;
import android.view.View;

class ForwardingTouchListener implements View.OnTouchListener {
    final InAppcastingActivity activity;

    ForwardingTouchListener(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // forward the touch to the scroll view or the list, translated into its coordinates
        if (activity.isLandscape() && !activity.isFullWidthDisplay()) {
            // The event is changed in place by subtracting the target's position. For example, x
            // 300 over a target at x 100 becomes 200.
            ev.setLocation(ev.getX() - activity.deviceScrollView.getX(), ev.getY() - activity.deviceScrollView.getY());
            activity.deviceScrollView.dispatchTouchEvent(ev);
        } else {
            ev.setLocation(ev.getX() - activity.deviceList.getX(), ev.getY() - activity.deviceList.getY());
            activity.deviceList.dispatchTouchEvent(ev);
        }
        // Returning true consumes the event, so the view it came from does not handle it as well.
        return true;
    }
}
