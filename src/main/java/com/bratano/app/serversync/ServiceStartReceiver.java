/*
 * On its broadcast, reads the installed-package list and schedules a BatteryStateReporter on the
 * coordinator's handler.
 */
package com.bratano.app.serversync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratano.app.agreements.PackageUtils;

class ServiceStartReceiver extends BroadcastReceiver {
  final CoordinatorService service;

  ServiceStartReceiver(CoordinatorService service) {
    this.service = service;
  }

  public void onReceive(Context context, Intent intent) {
    PackageUtils.getInstalledPackages(context);
    // The reporter runs one second after onReceive returns, on the handler's thread.
    this.service.handler.postDelayed(new BatteryStateReporter(this, context), 1000L);
  }
}
