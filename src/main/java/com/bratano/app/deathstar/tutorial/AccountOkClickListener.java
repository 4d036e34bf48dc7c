/*
 * Reports the account picker's positive-button choice to the host: an existing account if one was
 * picked, otherwise the auth provider for a new one.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

import com.bratano.AuthType;

/**
 * We finally press OK.
 */
class AccountOkClickListener implements DialogInterface.OnClickListener {
    final AccountPickerFragment owner;

    AccountOkClickListener(AccountPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.listener != null) {
            if (null == owner.selectedAccount) {
                // This is reached only when no account is selected. A provider that no row click
                // has set, or that is unknown, falls back to Google.
                if (null == owner.authProvider || AuthType.UNKNOWN_PROVIDER == owner.authProvider) {
                    owner.authProvider = AuthType.GOOGLE_AUTH_V1; // we default to Google
                }
                owner.listener.onAuthProviderSelected(owner.authProvider);
            } else {
                owner.listener.onAccountSelected(owner.selectedAccount);
            }
        }
    }
}
