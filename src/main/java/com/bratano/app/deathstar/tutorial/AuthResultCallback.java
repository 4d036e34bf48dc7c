/*
 * Passes the outcome of one account's auth request back to the tutorial activity. A token goes on
 * to authenticate, an error or failure shows an error and resets the account state, and a recovery
 * intent is launched for a result.
 */
package com.bratano.app.deathstar.tutorial;

import android.accounts.Account;
import android.content.Intent;
import android.util.Log;

import com.bratano.app.deathstar.AuthCallback;

class AuthResultCallback implements AuthCallback {
    final TutorialActivity activity;
    final Account account;

    AuthResultCallback(TutorialActivity tutorialActivity, Account account) {
        this.activity = tutorialActivity;
        this.account = account;
    }

    @Override
    public void onCyanogenTokenReceived(com.zenralia.ambient.auth.a_2 token) {
        this.activity.authenticate(this.account, token.a());
    }

    @Override
    public void onAuthError(String str) {
        // Always reports a Google error, whatever the account's type.
        this.activity.showAuthError("com.google");
        this.activity.mSignInHandler.resetAccountState();
    }

    @Override
    public void onRecoveryNeeded(Intent intent) {
        Log.i("Zentrova.Tutorial", "Starting Recovery Flow for Cyanogen Auth");
        // Set before launching, so the activity can tell that it is coming back from recovery;
        // 2000 is the request code the result returns with.
        this.activity.resumedFromRecovery = true;
        this.activity.startActivityForResult(intent, 2000);
    }

    @Override
    public void onAuthFailed(String accountType) {
        this.activity.showAuthError(accountType);
        this.activity.mSignInHandler.resetAccountState();
    }

    @Override
    public void onAuthSucceeded(String authToken) {
        this.activity.authenticate(this.account, authToken);
    }
}
