/*
 * Handles a tap on an existing-account row or its radio button. It writes the choice into the
 * picker fragment's shared fields, which the OK listener later reads, and it enables OK.
 */
package com.bratano.app.deathstar.tutorial;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bratano.AuthType;

/**
 * Account row is selected.
 */
class AccountRadioClickListener implements View.OnClickListener {
    final AccountPickerFragment owner;
    final RadioGroup group;
    final Pair pair;
    final Account account;

    AccountRadioClickListener(AccountPickerFragment owner, RadioGroup group, Pair pair, Account account) {
        this.owner = owner;
        this.group = group;
        this.pair = pair;
        this.account = account;
    }

    @Override
    public void onClick(View view) {
        // Records an existing account, clears the add flag and derives the provider:
        // "com.zenralia" gives CYANOGEN_AUTH_V1, any other type GOOGLE_AUTH_V1.
        group.check(((RadioButton)pair.first).getId());
        // onSaveInstanceState stores this name, so createAccountView can re-check the same row
        // after recreation.
        owner.selectedAccountName = account.name;
        owner.addAccount = false;

        owner.selectedAccount = account;

        owner.authProvider = "com.zenralia".equals(account.type)
                ? AuthType.CYANOGEN_AUTH_V1
                : AuthType.GOOGLE_AUTH_V1;
        AlertDialog ad = owner.dialog;
        // The show listener disables OK when nothing is checked, and any row click enables it
        // again. owner.dialog is assigned at the end of buildPickerDialog, before the dialog can
        // receive clicks.
        ad.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }
}
