/*
 * Suggests creating a new account, naming the account in bold when one was passed to newInstance.
 * The create button calls onCreateAccount and the back button calls onNegativeAction on the host
 * activity, which onAttach stores as the listener. Cancelling the dialog calls onDismiss instead.
 * onDetach clears the listener, and every callback path checks it for null.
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

public class NewAccountNagDialogFragment extends DialogFragment {
    NewAccountNagListener listener;

    public static NewAccountNagDialogFragment newInstance(String accountName) {
        NewAccountNagDialogFragment fragment = new NewAccountNagDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the name survives the system recreating the fragment.
        args.putString("account_name", accountName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments the name is null, and the message without a name is used.
        String accountName = (getArguments() != null) ?
                getArguments().getString("account_name") : null;

        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        SpannableStringBuilder messageText;
        if (accountName != null) {
            messageText = new SpannableStringBuilder(
                    context.getString(R.string.newaccount_nag_message,
                            accountName));

            // Finds where the formatted text contains the name. For example, in "Create an account
            // for kim", start is 22 and the bold span ends at 25. If the text does not contain the
            // name, indexOf returns -1 and no bold is applied.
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
                     context.getString(R.string.newaccount_nag_message_no_account_name));
        }

        TextView message = new TextView(context);
        message.setPadding(35, 35, 35, 35);
        message.setEms(10);
        message.setText(messageText, TextView.BufferType.SPANNABLE);

        return new AlertDialog.Builder(context)
                .setTitle(
                        context.getString(R.string.newaccount_nag_title))
                // add the content with padding
                .setView(message)
                .setPositiveButton(
                        context.getString(R.string.newaccount_nag_positive),
                        new NewAccountNagCreateListener(this))
                .setNegativeButton(
                        context.getString(R.string.back),
                        new NewAccountNagCancelListener(this))
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the button listeners and onCancel, which all check for null, do nothing
        // after detach.
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try  {
            listener = (NewAccountNagListener) activity;

        } catch (ClassCastException e) {
            // Thrown with the activity's description, so a host without NewAccountNagListener
            // fails when the dialog attaches.
            throw new ClassCastException(activity.toString()
                    + " must implement Acme.NewAccountNagDialogFragment.Listener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        } else {
            Log.e("Acme.NewAccountNagDialogFragment", "Listener is null");
        }
        // The listener is notified before the base class processes the cancel.
        super.onCancel(dialog);
    }
}
