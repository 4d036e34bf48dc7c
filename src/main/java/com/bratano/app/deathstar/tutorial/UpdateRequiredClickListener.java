/*
 * Handles a click by starting a view intent for a market: URI built from the running app's package
 * name.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The update button of the update-required dialog: opens this app's page in the store.
 */
class UpdateRequiredClickListener implements DialogInterface.OnClickListener {
    final TutorialActivity activity;

    UpdateRequiredClickListener(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored. If no activity handles market: URIs, startActivity throws
        // ActivityNotFoundException.
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + this.activity.getPackageName())));
    }
}
