/*
 * Re-runs passphrase validation whenever the watched text changes. Each time, it hands the three
 * text views and the dialog's positive button to PassphraseMatchValidator. Only afterTextChanged
 * acts; the other two callbacks are empty.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class ButtonStateWatcher implements TextWatcher {
    final PassphraseMatchValidator validator;
    final TextView firstView;
    final TextView secondView;
    final TextView thirdView;
    final AlertDialog dialog;

    ButtonStateWatcher(PassphraseMatchValidator validator, TextView firstView,
            TextView secondView, TextView thirdView, AlertDialog dialog) {
        this.validator = validator;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        ;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The positive button is fetched from the dialog on each edit instead of being stored, so
        // the validator always gets the dialog's current button.
        validator.validateInputs(firstView, secondView, thirdView,
                dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
