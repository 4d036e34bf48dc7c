/*
 * Handles a package-added broadcast on the service's handler: it starts a backup for the package,
 * then records an install metric only when the broadcast is not a replacement.
 */
package com.bratano.app.serversync;

import android.content.Intent;

class PackageAddedTask implements Runnable {
  final PackageChangeReceiver receiver;
  final String packageName;
  final Intent intent;

  PackageAddedTask(PackageChangeReceiver receiver, String packageName, Intent intent) {
    this.receiver = receiver;
    this.packageName = packageName;
    this.intent = intent;
  }

  @Override
  public void run() {
    // The backup starts even for a replacement.
    this.receiver.service.startBackupForPackage(this.packageName);

    // If we're replacing, don't mark this as an installation.
    boolean replace = this.intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

    if (!replace) {
      this.receiver.service.mMetricsTracker.trackPackageInstallEvent(true, this.packageName);
    }
  }
}
