/*
 * Looks up the account that an AccountManager add-account request created and broadcasts that it
 * was added, once the request's future completes. The context is held weakly, so nothing happens
 * if it is gone when the callback runs. I/O and authenticator failures are logged, and
 * cancellation ends silently.
 */
package com.bratano.app.deathstar.tutorial;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bratano.app.service.ServiceBroadcasts;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

class AccountAddedCallback implements AccountManagerCallback<Bundle> {
    /**
     * Weak so that a pending account request does not keep the context alive.
     */
    private final WeakReference<Context> contextRef;

    AccountAddedCallback(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                // AccountManager runs this callback only after the request has finished, so a zero
                // timeout reads the ready result without waiting.
                Bundle bundle = (Bundle) accountManagerFuture.getResult(0, TimeUnit.MILLISECONDS);
                // "accountType" and "authAccount" are the keys AccountManager uses for the type
                // and name of the added account in the result bundle.
                Account[] accountsByType = accountManager.getAccountsByType(bundle.getString("accountType"));
                if (accountsByType != null) {
                    for (Account account : accountsByType) {
                        if (account.name.equals(bundle.getString("authAccount"))) {
                            String.format("Account %s was added.", new Object[]{account.name});
                            // The first account with a matching name sends the only broadcast and
                            // ends the loop; if no account matches, nothing is sent.
                            ServiceBroadcasts.sendAccountAdded(context, account.name, account.type);
                            return;
                        }
                    }
                }
            } catch (OperationCanceledException e) {
            } catch (IOException e2) {
                Log.e("Zentrova.Tutorial", "AccountAddition suffers from IO", e2);
            } catch (AuthenticatorException e3) {
                Log.e("Zentrova.Tutorial", "AccountAddition suffers from AuthenticatorException", e3);
            }
        }
    }
}
