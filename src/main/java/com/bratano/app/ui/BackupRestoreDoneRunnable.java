/*
 * Closes ConflictActivity's dialogs, then starts the target app, which also finishes the activity.
 * It is posted to the UI thread.
 */
package com.bratano.app.ui;

class BackupRestoreDoneRunnable implements Runnable {
  final ConflictActivity activity;

  BackupRestoreDoneRunnable(ConflictActivity conflictActivity) {
    activity = conflictActivity;
  }

  @Override
  public void run() {
    activity.dismissDialogs();
    activity.launchTargetApp();
  }
}
