/*
 * Dialog click handler that acts only on the positive button, dismissing or finishing the
 * activity. Every other button value is ignored.
 */
package com.bratano.app.ui;

import android.content.DialogInterface;

class PositiveDialogClickListener implements DialogInterface.OnClickListener {
    final InAppcastingActivity activity;

    PositiveDialogClickListener(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.activity.dismissOrFinish();
        }
    }
}
