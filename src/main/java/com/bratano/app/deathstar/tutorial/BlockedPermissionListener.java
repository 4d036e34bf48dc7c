/*
 * Runs after the credential reset that TutorialSyncListener starts for a permanent multi-device
 * block. It shows the blocked screen only if the activity still exists.
 */
package com.bratano.app.deathstar.tutorial;

import com.bratano.app.serversync.SyncDoneListener;

class BlockedPermissionListener implements SyncDoneListener {
  final TutorialSyncListener parent;
  BlockedPermissionListener(final TutorialSyncListener parent) {
    this.parent = parent;
  }

  @Override
  public void onFinished() {
    TutorialActivity activity = parent.activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    activity.showMultiDeviceBlocked();
  }
}
