/*
 * Builds a dialog with two password fields and an error line for choosing a new passphrase, and
 * hands the result to the host activity. A PassphraseMatchValidator registers text watchers on
 * both fields, and its validateInputs sets the error text and the OK button's enabled state. A
 * show listener starts OK disabled. OK passes the second field's text to onPassphraseEntered, Back
 * calls onNegativeAction and a cancel calls onDismiss. Each of these goes through the listener
 * field, which onAttach sets and onDetach clears.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.deathstar.PassphraseEditText;

/**
 * Create dialog with 2 text fields and alert if mismatch.
 */
public class CreatePassphraseFragment extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach(). OK and Back clicks are dropped while it is null.
     */
    CreatePassphraseListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        return buildPassphraseDialog(getActivity(), new AlertDialog.Builder(themedContext));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement CreatePassphraseListener, or attach throws with a message
            // naming the interface.
            listener = (CreatePassphraseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Acme.CreatePassphraseFragment.Listener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        } else {
            Log.e("Acme.CreatePassphraseFragment", "Listener is null");
        }
        super.onCancel(dialog);
    }

    private AlertDialog buildPassphraseDialog(Activity activity, AlertDialog.Builder builder) {

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.setPadding(35, 35, 35, 35);

        // create 1st text field
        PassphraseEditText passphraseField1 = new PassphraseEditText(activity);
        // The password variation masks the typed characters.
        passphraseField1.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passphraseField1.setHint(R.string.user_passphrase_create_textviewA_hint);
        passphraseField1.setEms(10);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The explicit indices fix the order: first field, second field, then the error line.
        linearLayout.addView(passphraseField1, 0, layoutParams);

        // create 2nd text field
        final PassphraseEditText passphraseField2 = new PassphraseEditText(activity);
        passphraseField2.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passphraseField2.setHint(R.string.user_passphrase_create_textviewB_hint);
        passphraseField1.setEms(10);

        linearLayout.addView(passphraseField2, 1, layoutParams);

        // add TextView to display error
        TextView alertText = new TextView(activity);
        alertText.setEms(10);

        // The error line starts empty. validateInputs either writes red error text into it or
        // clears it.
        linearLayout.addView(alertText, 2, layoutParams);

        builder.setView(linearLayout);
        builder.setTitle(activity.getString(R.string.create_passphrase_title));

        // Only the second field is passed on. validateInputs enables OK only when the first field
        // is non-empty and both fields are equal, so at that point both hold the same text.
        builder.setPositiveButton(activity.getString(android.R.string.ok),
                new PassphraseOkClickListener(this, passphraseField2));

        // Back uses an app string rather than android.R.string.cancel, and it reports
        // onNegativeAction rather than onDismiss.
        builder.setNegativeButton(activity.getString(R.string.back), new CreatePassphraseBackClickListener(this));

        // Create dialog and set listener for when it's displayed.
        AlertDialog dialog = builder.create();
        // Show the soft input window when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The validator stays alive through the text watchers it registers on both fields.
        new PassphraseMatchValidator(activity, passphraseField1, passphraseField2, alertText, dialog);

        // This runs after show, once the OK button exists, and disables OK until validation
        // enables it.
        dialog.setOnShowListener(new CreatePassphraseShowListener(this));
        return dialog;
    }
}
