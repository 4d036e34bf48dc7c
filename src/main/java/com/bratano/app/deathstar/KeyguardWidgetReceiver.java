/*
 * Forwards the package name carried by a keyguard widget broadcast to the application's metrics
 * tracker.
 */
package com.bratano.app.deathstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class KeyguardWidgetReceiver extends BroadcastReceiver {
  final DeathstarApplication app;

  KeyguardWidgetReceiver(DeathstarApplication deathstarApplication) {
    this.app = deathstarApplication;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String str = "android.intent.extra.EXTRA_KEYGUARD_APPLICATION_WIDGET_PACKAGE_NAME";
    // getStringExtra gives null when the extra is missing, and that null is passed on as is.
    this.app.metricsTracker.trackWidgetPackageLaunch(intent.getStringExtra(str));
  }
}
