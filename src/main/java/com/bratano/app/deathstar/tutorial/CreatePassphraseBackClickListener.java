/*
 * Forwards the passphrase dialog's Back button to the host's onNegativeAction. Nothing is sent
 * when the fragment is detached and its listener is null.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

/**
 * Back button is clicked.
 */
class CreatePassphraseBackClickListener implements DialogInterface.OnClickListener {
    final CreatePassphraseFragment owner;

    CreatePassphraseBackClickListener(CreatePassphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.listener != null) {
            owner.listener.onNegativeAction();
        }
    }
}
