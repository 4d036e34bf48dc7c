/*
 * Cancel listener that treats any cancellation of the dialog like the negative button, dismissing
 * or finishing the activity.
 */
package com.bratano.app.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final InAppcastingActivity activity;

    CancelDialogListener(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.dismissOrFinish();
    }
}
