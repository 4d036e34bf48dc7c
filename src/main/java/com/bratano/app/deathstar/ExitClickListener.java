/*
 * Dialog button handler that finishes the owning activity.
 */
package com.bratano.app.deathstar;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitClickListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    /**
     * The which argument is ignored, so every button exits.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
