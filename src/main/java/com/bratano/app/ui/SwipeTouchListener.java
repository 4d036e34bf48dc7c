/*
 * Touch listener that hands each event to the activity's handleTouch and returns its result, the
 * same path GestureTouchListener takes.
 */
package com.bratano.app.ui;

import android.view.MotionEvent;
import android.view.View;

class SwipeTouchListener implements View.OnTouchListener {
    final InAppcastingActivity activity;

    SwipeTouchListener(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    public boolean onTouch(View view, MotionEvent ev) {
        return this.activity.handleTouch(ev);
    }
}
