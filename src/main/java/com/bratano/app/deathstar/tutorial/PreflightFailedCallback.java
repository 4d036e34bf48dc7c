/*
 * After the credential reset for a failed or unrecognised preflight, shows the login failure
 * screen with false, but only if the activity still exists and is not destroyed.
 */
package com.bratano.app.deathstar.tutorial;

import com.bratano.app.serversync.SyncDoneListener;

class PreflightFailedCallback implements SyncDoneListener {
    final PreflightCallback preflightCallback;

    PreflightFailedCallback(PreflightCallback preflightCallback) {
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
