/*
 * Checks the two passphrase fields against each other and shows the result in a red error line and
 * the state of the dialog's OK button. The constructor attaches one watcher to each field, passing
 * it this validator, both fields, the error view and the dialog. validateInputs then sets the text
 * and the button state from what the fields currently hold.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import com.bratano.app.R;

class PassphraseMatchValidator {
    /**
     * Used only to load the error strings.
     */
    private final Context context;


    PassphraseMatchValidator(Context context, TextView passphrase_textview1, TextView passphrase_textview2, TextView alert_textview,
                                    AlertDialog dialog) {
        this.context = context;
        passphrase_textview1.addTextChangedListener(
                new ButtonStateWatcher(this, passphrase_textview1, passphrase_textview2, alert_textview, dialog));

        passphrase_textview2.addTextChangedListener(
                new ButtonStateWatcherAlt(this, passphrase_textview1, passphrase_textview2, alert_textview, dialog));
    }

    final void validateInputs(TextView pass1, TextView pass2, TextView alert_textview, Button okButton) {
        String text1 = pass1.getText().toString();
        String text2 = pass2.getText().toString();

        // An empty first field blocks OK whatever the second field holds.
        if (text1.isEmpty()) {
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(
                    context.getString(R.string.passphrase_empty_error));
            // The span covers the whole message.
            ssBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, ssBuilder.length(), 0);

            alert_textview.setText(ssBuilder, TextView.BufferType.SPANNABLE);
            okButton.setEnabled(false);
        } else if (text1.isEmpty() || !text2.isEmpty()) {
            if (text1.equals(text2)) {
                alert_textview.setText("");
                okButton.setEnabled(true);
            } else {
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder(
                        context.getString(R.string.passphrase_mismatch_error));
                ssBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, ssBuilder.length(), 0);

                alert_textview.setText(ssBuilder, TextView.BufferType.SPANNABLE);
                okButton.setEnabled(false);
            }
        } else {
            // When the first field is filled and the second is still empty, no error is shown yet,
            // but OK stays disabled.
            alert_textview.setText("");
            okButton.setEnabled(false);
        }
    }
}
