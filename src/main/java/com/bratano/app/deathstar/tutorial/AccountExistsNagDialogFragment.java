/*
 * Shows a dialog saying an account already exists, with the account name in bold when one was
 * given. newInstance stores the name in the fragment arguments, and onCreateDialog builds the
 * message and buttons from it. onAttach and onDetach hold the host activity as the listener that
 * onCancel notifies, so the host must implement AccountExistsListener.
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

public class AccountExistsNagDialogFragment extends DialogFragment {
    AccountExistsListener listener;

    /**
     * The name goes into the arguments bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static AccountExistsNagDialogFragment newInstance(String accountName) {
        AccountExistsNagDialogFragment fragment = new AccountExistsNagDialogFragment();
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment built with the no-arg constructor has no arguments, and that is treated like
        // a null name.
        String accountName = (getArguments() != null) ?
                getArguments().getString("account_name") : null;

        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        SpannableStringBuilder messageText;
        if (accountName != null) {
            messageText = new SpannableStringBuilder(
                    context.getString(R.string.accountexists_nag_message,
                            accountName));

            // Bolds the first place the name appears in the formatted text. For example, if the
            // text is "Account bob exists", start is 8 and the span covers 8 to 11. If the name is
            // not in the text, indexOf returns -1 and no span is set.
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
                     context.getString(R.string.accountexists_nag_message_no_account_name));
        }

        TextView message = new TextView(context);
        // Padding is given in pixels on all four sides.
        message.setPadding(35, 35, 35, 35);
        message.setEms(10);
        message.setText(messageText, TextView.BufferType.SPANNABLE);

        return new AlertDialog.Builder(context)
                .setTitle(
                        context.getString(R.string.accountexists_nag_title))
                // add the content with padding
                .setView(message)
                .setPositiveButton(
                        context.getString(R.string.accountexists_nag_positive),
                        new AccountExistsOkClickListener(this))
                .setNegativeButton(
                        context.getString(R.string.back),
                        new DialogClickListener(this))
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onCancel, which checks for null, does not call back into a detached
        // activity.
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try  {
            listener = (AccountExistsListener) activity;

        } catch (ClassCastException e) {
            // Rethrown with the activity's description, so a host that lacks the interface fails
            // at attach time instead of at the first callback.
            throw new ClassCastException(activity.toString()
                    + " must implement Acme.AccountExistsNagDialogFragment.Listener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is told before the base class handles the cancel.
        if (listener != null) {
            listener.onDismiss();
        } else {
            Log.e("Acme.AccountExistsNagDialogFragment", "Listener is null");
        }
        super.onCancel(dialog);
    }
}
