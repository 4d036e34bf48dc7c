/*
 * Back button handler for the forgot-passphrase dialog. Its onClick does nothing, so the click
 * only closes the dialog.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class ForgotPassphraseCancelListener implements DialogInterface.OnClickListener {
    final ForgotPassphraseDialogFragment fragment;

    ForgotPassphraseCancelListener(ForgotPassphraseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
