/*
 * Turns three broadcast actions (long press, recents start and recents dismiss) into the matching
 * metrics tracker calls.
 */
package com.bratano.app.deathstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RecentsReceiver extends BroadcastReceiver {
  final DeathstarApplication app;

  RecentsReceiver(DeathstarApplication deathstarApplication) {
    this.app = deathstarApplication;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Calling equals on the constant keeps a null action from throwing; any action other than
    // these three is ignored.
    if ("com.bratano.intent.LONG_PRESS".equals(intent.getAction())) {
      this.app.metricsTracker.trackLongPress();
    } else if ("com.bratano.intent.RECENTS_START".equals(intent.getAction())) {
      this.app.metricsTracker.trackRecentsStart();
    } else if ("com.bratano.intent.RECENTS_DISMISS".equals(intent.getAction())) {
      this.app.metricsTracker.trackRecentsDismiss();
    }
  }
}
