/*
 * Delivers the passphrase to the host when OK is pressed in the create-passphrase dialog. The text
 * is read from the given field at click time.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

import com.bratano.app.deathstar.PassphraseEditText;

/**
 * Create passphrase has an OK button.
 */
class PassphraseOkClickListener implements DialogInterface.OnClickListener {
    final CreatePassphraseFragment owner;
    final PassphraseEditText passphraseEditText;

    PassphraseOkClickListener(CreatePassphraseFragment owner, PassphraseEditText passphraseEditText) {
        this.owner = owner;
        this.passphraseEditText = passphraseEditText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.listener != null) {
            // The fragment passes the second field here. Since OK is enabled only on a match, its
            // text equals the first field's.
            owner.listener.onPassphraseEntered(passphraseEditText.getText().toString());
        }
    }
}
