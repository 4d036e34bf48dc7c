/*
 * Waits for the account-added broadcast and then hands the named account to the tutorial activity.
 * On its first delivery it unregisters itself, so it acts at most once. A missing name or an
 * account that cannot be found is only logged.
 */
package com.bratano.app.deathstar.tutorial;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

class AccountAddedReceiver extends BroadcastReceiver {
    final TutorialActivity activity;

    AccountAddedReceiver(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver unregisters first and clears the activity's field, so a later broadcast is
        // not delivered even if this one fails.
        if (this.activity.accountAddedReceiver != null) {
            LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.activity.accountAddedReceiver);
            this.activity.accountAddedReceiver = null;
        }
        String stringExtra = intent.getStringExtra("extra_account_name");
        String stringExtra2 = intent.getStringExtra("extra_account_type");
        // Only the name is required; a null type is still passed to findAccount.
        if (stringExtra == null) {
            Log.e("Zentrova.Tutorial", "Missing account name in AccountAddedBroadcastReceiver");
            return;
        }
        Account account = this.activity.findAccount(stringExtra, stringExtra2);
        if (account == null) {
            Log.e("Zentrova.Tutorial", "Missing account in AccountAddedBroadcastReceiver");
        } else {
            this.activity.onAccountSelected(account);
        }
    }
}
