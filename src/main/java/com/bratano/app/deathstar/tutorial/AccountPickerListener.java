package com.bratano.app.deathstar.tutorial;

import android.accounts.Account;

import com.bratano.AuthType;

/**
 * Callback interface for the host activity to respond to the user choosing an existing account
 * or an auth provider for a new account.
 */
public interface AccountPickerListener extends TutorialListener {
    /**
     * Called when an account is selected by the user.
     * @param account Selected account.
     */
    void onAccountSelected(Account account);

    /**
     * Called when an auth provider is selected by the user, but a valid account doesn't exist.
     * @param constant selected auth provider.
     */
    void onAuthProviderSelected(AuthType constant);
}
