/*
 * Handles a tap on the add-Cyanogen row or its radio button. It marks the picker as adding a new
 * account under CYANOGEN_AUTH_V1 and enables OK.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bratano.AuthType;

class AddCyanogenAccountClickListener implements View.OnClickListener {
    final AccountPickerFragment owner;
    final RadioGroup group;
    final Pair pair;

    AddCyanogenAccountClickListener(AccountPickerFragment owner, RadioGroup group, Pair pair) {
        this.owner = owner;
        this.group = group;
        this.pair = pair;
    }


    @Override
    public void onClick(View view) {
        group.check(((RadioButton) pair.first).getId());
        // With no account and no name, OK reports onAuthProviderSelected. addAccount true makes a
        // recreated dialog check the first add row, which is the Google one when both exist.
        owner.selectedAccountName = null;
        owner.addAccount = true;
        owner.selectedAccount = null;

        owner.authProvider = AuthType.CYANOGEN_AUTH_V1;

        owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }
}
