/*
 * Handles a tap on the add-Google row or its radio button. It switches the picker's shared state
 * from an existing account to a new Google account and enables OK.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bratano.AuthType;

/**
 * Add a new Google account.
 */
class AddGoogleAccountClickListener implements View.OnClickListener {
    final AccountPickerFragment owner;
    final RadioGroup group;
    final Pair pair;

    AddGoogleAccountClickListener(AccountPickerFragment owner, RadioGroup group, Pair pair) {
        this.owner = owner;
        this.group = group;
        this.pair = pair;
    }

    @Override
    public void onClick(View view) {
        group.check(((RadioButton)pair.first).getId());
        owner.selectedAccountName = null;
        owner.addAccount = true;
        // With selectedAccount null, the OK listener calls onAuthProviderSelected with
        // GOOGLE_AUTH_V1 rather than onAccountSelected.
        owner.selectedAccount = null;

        owner.authProvider = AuthType.GOOGLE_AUTH_V1;

        owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }
}
