/*
 * Try-again button handler that reports onNegativeAction to the dialog's listener. It skips the
 * call when the fragment has been detached and its listener cleared.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class IncorrectPassphraseRetryListener implements DialogInterface.OnClickListener {
    final IncorrectPassphraseDialogFragment fragment;

    IncorrectPassphraseRetryListener(IncorrectPassphraseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.listener != null) {
            fragment.listener.onNegativeAction();
        }
    }
}
