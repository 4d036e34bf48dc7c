/*
 * Treats a package-changed broadcast the same as an add, handing the package to the service's
 * handlePackageAdded.
 */
package com.bratano.app.serversync;

class PackageChangedTask implements Runnable {
  final PackageChangeReceiver receiver;
  final String packageName;

  PackageChangedTask(PackageChangeReceiver receiver, String packageName) {
    this.receiver = receiver;
    this.packageName = packageName;
  }

  @Override
  public void run() {
    this.receiver.service.handlePackageAdded(this.packageName);
  }
}
