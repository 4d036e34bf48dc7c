/*
 * Receives the results of the bootstrapper's preflight and drives the tutorial activity from them.
 * Each callback gets the activity through a weak reference and does nothing if it is gone or
 * destroyed. The device list ends in a credential reset, and its follow-up callback
 * (BlockedDeviceCallback or PreflightFailedCallback) shows the right screen. The encryption state,
 * together with signInMode, chooses direct sign-in, the next page, a nag dialog or passphrase
 * verification. A needed encryption update resets credentials and then runs
 * PreflightRetryCallback.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;
import android.util.Log;

import com.bratano.DevicePermissionStatus;
import com.bratano.app.serversync.BootCallback;
import com.bratano.app.serversync.EncryptionState;

import java.lang.ref.WeakReference;
import java.util.List;

class PreflightCallback implements BootCallback {
    /**
     * Shared with the follow-up callbacks, so pending boot work does not keep a finished activity
     * alive.
     */
    final WeakReference<TutorialActivity> activityRef;

    PreflightCallback(WeakReference<TutorialActivity> activity) {
        this.activityRef = activity;
    }

    @Override
    public void onBootCancelled() {
        TutorialActivity activity = (TutorialActivity) this.activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            activity.dismissProgress();
        }
    }

    @Override
    public void onDevicesLoaded(List<DevicePermissionStatus> permissionStatuses) {
        TutorialActivity activity = (TutorialActivity) this.activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            // A null or empty list is treated as a failed preflight RPC.
            if (permissionStatuses == null || permissionStatuses.isEmpty()) {
                Log.e("Zentrova.Tutorial", "preflightCheck RPC failed.");
            } else if (permissionStatuses.contains(DevicePermissionStatus.MULTI_DEVICE_BLOCKED_PERMANENT)) {
                activity.bootstrapper.resetCredentials(new BlockedDeviceCallback(this));
                return;
            } else {
                Log.e("Zentrova.Tutorial", "Server returned an unknown PreflightConditionCode!");
            }
            // Reached both for an empty list and for a list without the blocked status; both end
            // on the login failure screen after the reset.
            activity.bootstrapper.resetCredentials(new PreflightFailedCallback(this));
        }
    }

    @Override
    public void onEncryptionStatus(EncryptionState protectionStatus) {
        TutorialActivity activity = (TutorialActivity) this.activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            switch (protectionStatus) {
                case PASSPHRASE_NOT_NEEDED:
                    // With no passphrase needed, sign-in starts at once, with null.
                    activity.signIn(null);
                    return;
                case BRAND_NEW:
                    // For a brand new account, the two sign-up modes go on to the next page, and
                    // other modes ask through the new-account nag dialog.
                    if (activity.signInMode.equals(SignInMode.SIGN_UP) || activity.signInMode.equals(SignInMode.SIGN_UP_AFTER_SIGN_IN)) {
                        activity.showNextFragment(true);
                    } else {
                        activity.showDialogFragment(NewAccountNagDialogFragment.newInstance(activity.bootstrapper.getAccount().name), true);
                    }
                    // Set in both branches; UnlockAccountCallback reads it to choose
                    // finishNewAccountSignIn.
                    activity.mIsNewAccount = true;
                    return;
                case PASSPHRASE_NEEDED:
                    // When a passphrase is needed, the sign-in modes open verification and drop
                    // the sign-up dialogs from the stack; plain sign-up gets the account-exists
                    // nag instead.
                    if (activity.signInMode.equals(SignInMode.SIGN_IN) || activity.signInMode.equals(SignInMode.SIGN_UP_AFTER_SIGN_IN)) {
                        activity.showDialogFragment(new VerifyPassphraseDialogFragment(), true);
                        activity.removeFromFragmentStack(TutorialDialogType.NEW_ACCOUNT_NAG, TutorialDialogType.CREATE_PASSPHRASE, TutorialDialogType.ACCOUNT_EXISTS_NAG);
                        return;
                    }
                    activity.showDialogFragment(AccountExistsNagDialogFragment.newInstance(activity.bootstrapper.getAccount().name), true);
                    return;
                default:
                    // Any other state shows an alert that has no buttons.
                    activity.showAlert(new AlertDialog.Builder(activity).setTitle("Service unavailable").setMessage("Unable to connect to the Zentrova servers at this time. Please try again later."));
                    return;
            }
        }
    }

    @Override
    public void onEncryptionUpdateNeeded() {
        TutorialActivity activity = (TutorialActivity) this.activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            activity.bootstrapper.resetCredentials(new PreflightRetryCallback(this));
        }
    }
}
