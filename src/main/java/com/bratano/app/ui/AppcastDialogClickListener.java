/*
 * Dialog button handler for InAppcastingActivity. The negative button dismisses or finishes the
 * activity, and the positive button opens MainActivity. Any other button value, such as neutral,
 * does nothing.
 */
package com.bratano.app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.bratano.app.deathstar.MainActivity;

class AppcastDialogClickListener implements DialogInterface.OnClickListener {
    final InAppcastingActivity activity;

    AppcastDialogClickListener(InAppcastingActivity inAppcastingActivity) {
        this.activity = inAppcastingActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.activity.dismissOrFinish();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // The activity itself is the launching Context, and nothing here finishes it.
            Intent intent = new Intent(this.activity, MainActivity.class);
            this.activity.startActivity(intent);
        }
    }
}
