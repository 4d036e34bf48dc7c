/*
 * Tells the user the passphrase was wrong, naming the account in bold when one was given, and
 * offers a single try-again button. newInstance stores the name in the arguments, and
 * onCreateDialog formats it into the message. The host activity, taken as the listener in
 * onAttach, gets onNegativeAction from the button and onDismiss when the dialog is cancelled.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.bratano.app.R;

public class IncorrectPassphraseDialogFragment extends DialogFragment {
    IncorrectPassphraseListener listener;

    public static IncorrectPassphraseDialogFragment newInstance(String accountName) {
        IncorrectPassphraseDialogFragment fragment = new IncorrectPassphraseDialogFragment();
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments, as after the no-arg constructor, count as no account name and select
        // the message without one.
        String accountName = (getArguments() != null) ?
                getArguments().getString("account_name") : null;

        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        SpannableStringBuilder messageText;
        if (accountName != null) {
            messageText = new SpannableStringBuilder(
                    context.getString(R.string.incorrect_passphrase_message,
                            accountName));

            // The span covers the first occurrence of the name. For example, with "Wrong
            // passphrase for ann", start is 21 and end is 24. If the name is not found, the text
            // stays plain.
            int startAccountName =
                    messageText.toString().indexOf(accountName, 0);
            if (startAccountName != -1) {
                messageText.setSpan(new StyleSpan(Typeface.BOLD),
                        startAccountName,
                        startAccountName + accountName.length(),
                        0);
            }
        } else {
             messageText = new SpannableStringBuilder(
                     context.getString(R.string.incorrect_passphrase_message_no_account_name));
        }

        TextView message = new TextView(context);
        // Padding is in pixels, and setEms makes the view ten ems wide.
        message.setPadding(35, 35, 35, 35);
        message.setEms(10);
        message.setText(messageText, TextView.BufferType.SPANNABLE);

        // There is no negative button, so apart from trying again the only way out is cancelling.
        return new AlertDialog.Builder(context)
                .setTitle(
                        context.getString(R.string.incorrect_passphrase_title))
                // add the content with padding
                .setView(message)
                .setPositiveButton(
                        context.getString(R.string.incorrect_passphrase_try_again),
                        new IncorrectPassphraseRetryListener(this))
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onCancel and IncorrectPassphraseRetryListener skip their callbacks once
        // the activity is gone.
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try  {
            listener = (IncorrectPassphraseListener) activity;

        } catch (ClassCastException e) {
            // Fails at attach when the host activity does not implement
            // IncorrectPassphraseListener.
            throw new ClassCastException(activity.toString()
                    + " must implement Acme.IncorrectPassphraseDialogFragment.Listener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        } else {
            Log.e("Acme.IncorrectPassphraseDialogFragment", "Listener is null");
        }
        super.onCancel(dialog);
    }
}
