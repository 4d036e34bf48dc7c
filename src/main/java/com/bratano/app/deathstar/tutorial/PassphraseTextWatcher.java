/*
 * Watches the passphrase field and toggles the positive button of the given dialog after every
 * edit. The other two TextWatcher callbacks do nothing.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Keeps the verify dialog's OK button enabled only while the passphrase field is not empty, as
 * VerifyShowListener sets it on the first show.
 */
class PassphraseTextWatcher implements TextWatcher {
    final AlertDialog dialog;

    /**
     * The fragment argument is not kept. Only the dialog is needed to find the button.
     */
    PassphraseTextWatcher(VerifyPassphraseDialogFragment fragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // getButton is null until the dialog has been shown.
        Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (posButton != null) {
            // Length 0 disables the button and any other length enables it, so text made only of
            // spaces still counts as input.
            posButton.setEnabled(s.length() != 0);
        }
    }
}
