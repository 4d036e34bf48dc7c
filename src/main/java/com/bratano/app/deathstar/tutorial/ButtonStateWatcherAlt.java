/*
 * Watches text edits and, after each change, asks PassphraseMatchValidator to check the three text
 * views against each other. The dialog's positive button is passed along with them. The before and
 * during change callbacks do nothing.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class ButtonStateWatcherAlt implements TextWatcher {
    final PassphraseMatchValidator validator;
    final TextView firstView;
    final TextView secondView;
    final TextView thirdView;
    final AlertDialog dialog;

    ButtonStateWatcherAlt(PassphraseMatchValidator validator, TextView firstView,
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
        // The button is looked up from the dialog at call time rather than held as a field.
        validator.validateInputs(firstView, secondView, thirdView,
                dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
