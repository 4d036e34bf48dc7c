/*
 * Receives package broadcasts and, for each of the four package actions, posts a matching task to
 * the service's handler, so the work runs on that handler's thread instead of inside onReceive;
 * any other action is only logged.
 */
package com.bratano.app.serversync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class PackageChangeReceiver extends BroadcastReceiver {
  final CoordinatorService service;

  PackageChangeReceiver(CoordinatorService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The package name is the scheme-specific part of the data URI, e.g. package:com.example.app
    // gives com.example.app.
    String packageName = intent.getData().getSchemeSpecificPart();
    switch (intent.getAction()) {
      case Intent.ACTION_PACKAGE_ADDED: {
        this.service.handler.post(new PackageAddedTask(this, packageName, intent));
        break;
      }
      case Intent.ACTION_PACKAGE_REMOVED: {
        this.service.handler.post(new PackageRemovedTask(this, packageName));
        break;
      }
      case Intent.ACTION_PACKAGE_FULLY_REMOVED: {
        this.service.handler.post(new PackageFullyRemovedTask(this, packageName));
        break;
      }
      case Intent.ACTION_PACKAGE_CHANGED: {
        this.service.handler.post(new PackageChangedTask(this, packageName));
        break;
      }
      default: {
        Log.e("Acme.CoordinatorService", "Unknown intent action: " + intent.getAction());
        break;
      }
    }
  }
}
