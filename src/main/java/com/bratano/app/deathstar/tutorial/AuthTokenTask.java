/*
 * Fetches an auth token for one account off the main thread and reports the outcome to an
 * AuthCallback in onPostExecute. For the type in the first case, it asks the activity's auth
 * helper and blocks on a TokenFuture; every other type goes to GoogleAuthUtil.getToken. The task
 * adds itself to the activity's asyncTasks when it is built and removes itself when it finishes. A
 * null result means failure, and recoveryIntent then decides between recovery and a plain failure.
 */
package com.bratano.app.deathstar.tutorial;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import auth.token.TokenFuture;
import auth.token.TokenRecoveryException;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.bratano.app.deathstar.AuthCallback;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

class AuthTokenTask extends AsyncTask<Void, Void, String> {
    final TutorialActivity activity;
    /**
     * Set only when the future fails with a TokenRecoveryException; written in doInBackground and
     * read in onPostExecute, which AsyncTask runs after it.
     */
    private Intent recoveryIntent;
    private final Account account;
    private final Context context;
    private final TokenFuture tokenFuture;
    private final AuthCallback callback;

    AuthTokenTask(TutorialActivity tutorialActivity, Account account, Context context, AuthCallback authCallback) {
        super();
        this.activity = tutorialActivity;
        this.activity.asyncTasks.add(this);
        this.account = account;
        // The application context is kept, so the background work does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.tokenFuture = new TokenFuture();
        this.callback = authCallback;
    }

    @Override
    protected String doInBackground(Void... voidArr) {
        switch (this.account.type) {
            case "com.zenralia":
                // If the request cannot be made, control drops to the final null, which
                // onPostExecute reports as onAuthFailed.
                if (this.activity.mCyanogenAuthUtil.requestUserInfo(this.account, this.tokenFuture)) {
                    try {
                        // Blocks the background thread until the helper completes or fails the
                        // future.
                        com.zenralia.ambient.auth.a_2 authToken = this.tokenFuture.get();
                        // A null token also ends in null and a reported failure.
                        if (authToken != null) {
                            return authToken.a();
                        }
                    } catch (ExecutionException exception) {
                        // The user has to resolve the failure through the intent carried by the cause
                        if (exception.getCause() instanceof TokenRecoveryException) {
                            this.recoveryIntent = ((TokenRecoveryException) exception.getCause()).getRecoveryIntent();
                            break;
                        }
                        Log.e("Zentrova.Tutorial", "CM Auth Token retrieval failed", exception);
                        break;
                    } catch (InterruptedException exception) {
                        Log.e("Zentrova.Tutorial", "Blocking get for cm auth token failed", exception);
                        break;
                    }
                }
                break;
            default:
                try {
                    // getToken blocks on the network, which is why it runs here off the main
                    // thread.
                    return GoogleAuthUtil.getToken(this.context, this.account.name, "audience:server:client_id:CLIENT_ID_PLACEHOLDER", null);
                } catch (GoogleAuthException e) {
                    Log.e("Zentrova.Tutorial", "GoogleAuthUtil.getToken() failed.", e);
                    break;
                } catch (IOException e2) {
                    Log.e("Zentrova.Tutorial", "GoogleAuthUtil.getToken() failed.", e2);
                    break;
                }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String str) {
        // Removed before any callback, whatever the result.
        this.activity.asyncTasks.remove(this);
        if (str != null) {
            this.callback.onAuthSucceeded(str);
            return;
        }
        // Only the first-case type can lead to recovery; for Google accounts, recoverable errors
        // are caught as GoogleAuthException and reported as a plain failure.
        switch (this.account.type) {
            case "com.zenralia":
                if (this.recoveryIntent != null) {
                    this.callback.onRecoveryNeeded(this.recoveryIntent);
                    return;
                } else {
                    this.callback.onAuthFailed("com.zenralia");
                    return;
                }
            default:
                this.callback.onAuthFailed("com.google");
                return;
        }
    }
}
