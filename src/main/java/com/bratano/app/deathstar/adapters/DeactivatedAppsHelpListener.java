/*
 * Help button handler for the deactivated apps dialog that starts DeactivatedAppsHelpActivity
 * through the activity held by the dialog listener.
 */
package com.bratano.app.deathstar.adapters;

import android.content.DialogInterface;
import android.content.Intent;

import com.bratano.app.deathstar.DeactivatedAppsHelpActivity;

class DeactivatedAppsHelpListener implements DialogInterface.OnClickListener {
  final DeactivatedAppsDialogListener listener;

  DeactivatedAppsHelpListener(DeactivatedAppsDialogListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent help = new Intent();
    // The explicit class is set against the application context, while the start goes through the
    // activity.
    help.setClass(listener.activity.getApplicationContext(), DeactivatedAppsHelpActivity.class);
    listener.activity.startActivity(help);
  }
}
