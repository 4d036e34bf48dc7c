package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * When the dialog is first shown, initialize OK button to disabled.
 */
class CreatePassphraseShowListener implements DialogInterface.OnShowListener {
    final CreatePassphraseFragment owner;

    CreatePassphraseShowListener(CreatePassphraseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The OK button is enabled once both passphrases are entered and match.
        final Button okButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton can return null; in that case OK is left as is.
        if (okButton != null) {
            okButton.setEnabled(false);
        }
    }
}
