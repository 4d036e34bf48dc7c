/*
 * Positive-button handler of the forgot-passphrase dialog. It hands the click to the fragment's
 * sendPassphraseEmail, which builds and starts the email intent.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class ForgotPassphraseEmailListener implements DialogInterface.OnClickListener {
    final ForgotPassphraseDialogFragment fragment;

    ForgotPassphraseEmailListener(ForgotPassphraseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.sendPassphraseEmail();

    }
}
