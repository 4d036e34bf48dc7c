/*
 * Does the same as BackupRestoreDoneRunnable: it closes dialogs and then launches the target app,
 * even though conflict resolution failed.
 */
package com.bratano.app.ui;

class ResolutionFailedRunnable implements Runnable {
  final ConflictActivity activity;

  ResolutionFailedRunnable(ConflictActivity conflictActivity) {
    activity = conflictActivity;
  }

  @Override
  public void run() {
    activity.dismissDialogs();
    activity.launchTargetApp();
  }
};
