/*
 * Receives the outcome of the tutorial's device sync and moves the activity on. The activity is
 * held by weak reference, so callbacks after it is destroyed are dropped. Success moves on to the
 * Bluetooth check. Failure and preflight failure first reset credentials, then hand the follow-up
 * to a SyncDoneListener that reads this object's activityRef. Cancellation reports a login failure
 * directly.
 */
package com.bratano.app.deathstar.tutorial;

import android.util.Log;

import com.bratano.DevicePermissionStatus;
import com.bratano.app.serversync.SyncListener;

import java.lang.ref.WeakReference;
import java.util.List;

class TutorialSyncListener implements SyncListener {
  final WeakReference<TutorialActivity> activityRef;
  TutorialSyncListener(final WeakReference<TutorialActivity> activityRef) {
    this.activityRef = activityRef;
  }

  @Override
  public void onSuccess() {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    activity.checkBluetooth();
  }

  @Override
  public void onFailure() {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    Log.e("Nextbit.Tutorial", "onRegisterDeviceFailed()");
    activity.bootstrapper.resetCredentials(new RegisterRetryListener(this));
  }

  @Override
  public void onPreflightFailed(List<DevicePermissionStatus> statuses) {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    // Only a permanent multi-device block leads to the blocked screen. A null list or any other
    // status sends the user back to sign-in.
    if (statuses != null && statuses.contains(DevicePermissionStatus.MULTI_DEVICE_BLOCKED_PERMANENT)) {
      activity.bootstrapper.resetCredentials(new BlockedPermissionListener(this));
    } else {
      activity.bootstrapper.resetCredentials(new ReturnToSignInListener(this));
    }
  }

  @Override
  public void onCancelled() {
    TutorialActivity activity = activityRef.get();
    if (activity == null || activity.isDestroyed())
      return;
    activity.showLoginFailure(false);
  }
}
