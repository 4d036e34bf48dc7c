/*
 * Retry dialog handler in which the negative button dismisses or finishes the activity and the
 * positive button restarts casting through startCasting(false). Any other button does nothing.
 */
package com.bratano.app.ui;

import android.content.DialogInterface;

class RetryDialogClickListener implements DialogInterface.OnClickListener {
    final InAppcastingActivity activity;

    RetryDialogClickListener(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.activity.dismissOrFinish();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            this.activity.startCasting(false);
        }
    }
}
