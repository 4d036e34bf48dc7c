/*
 * Holds the scan type for one run; registration finishes before backupMissingPackages starts,
 * since both are plain calls made in sequence on the same thread.
 */
package com.bratano.app.serversync;

import com.bratano.app.data.ScanType;

/**
 * Runs the installed-package scan before backing up missing packages.
 */
class ScanRunnable implements Runnable {
  final CoordinatorService service;
  final ScanType scanType;

  ScanRunnable(
    CoordinatorService service,
    ScanType scanType) {
    this.service = service;
    this.scanType = scanType;
  }

  @Override
  public void run() {
    service.registerInstalledPackages(scanType);
    service.backupMissingPackages();
  }
}
