/*
 * Handles a package-removed broadcast by first updating the upgrade notification for the package,
 * then removing it through the service with the flag false.
 */
package com.bratano.app.serversync;

class PackageRemovedTask implements Runnable {
  final PackageChangeReceiver receiver;
  final String packageName;

  PackageRemovedTask(PackageChangeReceiver receiver, String packageName) {
    this.receiver = receiver;
    this.packageName = packageName;
  }

  @Override
  public void run() {
    this.receiver.service.updateUpgradeNotification(this.packageName);
    this.receiver.service.handlePackageRemoved(this.packageName, false);
  }
}
