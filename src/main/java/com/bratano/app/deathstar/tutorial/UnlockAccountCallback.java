/*
 * Handles the result of an attempt to unlock an account. On success it finishes sign-in, through
 * finishNewAccountSignIn when preflight marked the account as new. A needed passphrase shows the
 * incorrect-passphrase dialog, and any other result is logged. Cancellation dismisses the progress
 * indicator.
 */
package com.bratano.app.deathstar.tutorial;

import android.util.Log;

import com.bratano.app.serversync.UnlockCallback;
import com.bratano.app.serversync.UnlockResult;

class UnlockAccountCallback implements UnlockCallback {
    final TutorialActivity activity;

    UnlockAccountCallback(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public void onCancelled() {
        this.activity.dismissProgress();
    }

    @Override
    public void onResult(UnlockResult result) {
        String.format("UnlockAccountCallback executed with bootstrap result %s", new Object[]{result});
        switch (result) {
            case SUCCESS:
                // mIsNewAccount is set by PreflightCallback when the encryption state is
                // BRAND_NEW.
                if (this.activity.mIsNewAccount) {
                    this.activity.finishNewAccountSignIn();
                    return;
                } else {
                    this.activity.finishSignIn();
                    return;
                }
            case PASSPHRASE_NEEDED:
                String accountName = null;
                // The name stays null when the bootstrapper or its account is missing, and the
                // dialog then gets null.
                if (!(this.activity.bootstrapper == null || this.activity.bootstrapper.getAccount() == null)) {
                    accountName = this.activity.bootstrapper.getAccount().name;
                }
                this.activity.showDialogFragment(IncorrectPassphraseDialogFragment.newInstance(accountName), true);
                String.format("attemptUnlockAccount() failed for account %s.", new Object[]{accountName});
                return;
            default:
                // Looks up the name with the same null checks, used here only in the log message.
                Log.e("Zentrova.Tutorial", "UnlockAccountCallback for account " + (this.activity.bootstrapper == null || this.activity.bootstrapper.getAccount() == null ? null : this.activity.bootstrapper.getAccount().name) + " failed");
                return;
        }
    }
}
