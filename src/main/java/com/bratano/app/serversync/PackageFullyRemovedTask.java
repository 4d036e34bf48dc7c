/*
 * Handles a full removal: the service removes the package with the flag set to true, then an
 * uninstall metric is recorded.
 */
package com.bratano.app.serversync;

class PackageFullyRemovedTask implements Runnable {
  final PackageChangeReceiver receiver;
  final String packageName;

  PackageFullyRemovedTask(PackageChangeReceiver receiver, String packageName) {
    this.receiver = receiver;
    this.packageName = packageName;
  }

  @Override
  public void run() {
    this.receiver.service.handlePackageRemoved(this.packageName, true);
    this.receiver.service.mMetricsTracker.trackPackageInstallEvent(false, this.packageName);
  }
}
