/*
 * Touch listener that passes every event to the activity's handleTouch and returns its result, so
 * the activity decides whether the event is consumed.
 */
package com.bratano.app.ui;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final InAppcastingActivity activity;

    GestureTouchListener(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.activity.handleTouch(motionEvent);
    }
}
