/*
 * Shows a message about a forgotten passphrase and offers to send an email about it. The positive
 * button's ForgotPassphraseEmailListener calls sendPassphraseEmail. The back button's listener
 * does nothing, so that button only closes the dialog.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.widget.TextView;
import android.widget.Toast;

import com.bratano.app.R;

public class ForgotPassphraseDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper context = new ContextThemeWrapper(
                getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        TextView message = new TextView(context);
        message.setPadding(35, 35, 35, 35);
        message.setEms(10);
        message.setText(context.getString(R.string.forgot_passphrase_dialog_text));

        return new AlertDialog.Builder(context)
                .setTitle(
                        context.getString(R.string.forgot_passphrase_dialog_title))
                // add the content with padding
                .setView(message)
                .setPositiveButton(
                        context.getString(R.string.forgot_passphrase_positive),
                        new ForgotPassphraseEmailListener(this))
                .setNegativeButton(
                        context.getString(R.string.back),
                        new ForgotPassphraseCancelListener(this))
                .create();
    }

    /**
     * Uses getActivity() for every resource and for the launch, so it must be called while the
     * fragment is attached.
     */
    final void sendPassphraseEmail() {
        // Builds a send intent whose recipient, subject and body all come from string resources.
        // The recipient goes in as a one-element array because EXTRA_EMAIL takes a String array.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Starts the target activity in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
              getActivity().getString(R.string.forgot_passphrase_email_address)
        });
        intent.putExtra(Intent.EXTRA_SUBJECT,
                getActivity().getString(R.string.forgot_passphrase_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT,
                getActivity().getString(R.string.forgot_passphrase_email_text));
        // start Gmail app
        intent.setPackage("com.google.android.gm");
        // setPackage limits the intent to one mail app. If that app is not installed,
        // startActivity throws ActivityNotFoundException and a short toast is shown instead.
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast
                    .makeText(getActivity(),
                            getActivity().getString(R.string.feedback_no_gmail),
                            Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
