/*
 * Runs after the credential reset for any preflight failure other than a permanent multi-device
 * block. It reports a login failure if the activity still exists.
 */
package com.bratano.app.deathstar.tutorial;

import com.bratano.app.serversync.SyncDoneListener;

class ReturnToSignInListener implements SyncDoneListener {
  final TutorialSyncListener parent;
  ReturnToSignInListener(final TutorialSyncListener parent) {
    this.parent = parent;
  }

  @Override
  public void onFinished() {
    TutorialActivity activity = parent.activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    activity.showLoginFailure(false);
  }
}
