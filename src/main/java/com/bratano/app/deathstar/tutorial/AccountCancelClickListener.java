/*
 * Forwards a press of the account picker's negative button to the host's onNegativeAction. Nothing
 * is sent while the fragment is detached and its listener is null.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

/**
 * We hit the cancel button.
 */
class AccountCancelClickListener implements DialogInterface.OnClickListener {
    final AccountPickerFragment owner;

    AccountCancelClickListener(AccountPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.listener != null) {
            owner.listener.onNegativeAction();
        }
    }
}
