/*
 * Runs after the credential reset that TutorialSyncListener starts when registration fails. It
 * reports a login failure if the activity still exists.
 */
package com.bratano.app.deathstar.tutorial;

import com.bratano.app.serversync.SyncDoneListener;

class RegisterRetryListener implements SyncDoneListener {
  final TutorialSyncListener parent;
  RegisterRetryListener(final TutorialSyncListener parent) {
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
