/*
 * Starts one fixed intent from the activity, whichever dialog button was clicked; closing the
 * dialog is left to the dialog itself.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;
import android.content.Intent;

class StartActivityClickListener implements DialogInterface.OnClickListener {
    final TutorialActivity activity;
    final Intent intent;

    StartActivityClickListener(TutorialActivity tutorialActivity, Intent intent) {
        this.activity = tutorialActivity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startActivity(this.intent);
    }
}
