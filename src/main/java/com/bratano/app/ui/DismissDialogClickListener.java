/*
 * Dialog click handler that dismisses or finishes the activity only for the positive button.
 * Negative, neutral and list-item clicks are ignored.
 */
package com.bratano.app.ui;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final InAppcastingActivity activity;

    DismissDialogClickListener(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            this.activity.dismissOrFinish();
        }
    }
}
