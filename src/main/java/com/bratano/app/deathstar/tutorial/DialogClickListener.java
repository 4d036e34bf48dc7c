/*
 * Passes a dialog button click to the nag fragment's listener as a negative action, and does
 * nothing if no listener is set.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final AccountExistsNagDialogFragment fragment;

    DialogClickListener(AccountExistsNagDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.fragment.listener != null) {
            this.fragment.listener.onNegativeAction();
        }
    }
}
