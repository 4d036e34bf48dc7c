/*
 * After the credential reset started by onEncryptionUpdateNeeded, shows the same login failure as
 * PreflightFailedCallback, if the activity is still live.
 */
package com.bratano.app.deathstar.tutorial;

import com.bratano.app.serversync.SyncDoneListener;

class PreflightRetryCallback implements SyncDoneListener {
    final PreflightCallback preflightCallback;

    PreflightRetryCallback(PreflightCallback preflightCallback) {
        this.preflightCallback = preflightCallback;
    }

    @Override
    public void onFinished() {
        TutorialActivity activity = (TutorialActivity) this.preflightCallback.activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            activity.showLoginFailure(false);
        }
    }
}
