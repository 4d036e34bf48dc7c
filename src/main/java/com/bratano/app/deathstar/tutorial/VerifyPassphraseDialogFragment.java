/*
 * Asks for the passphrase in a dialog and reports the result to a host activity that must
 * implement VerifyPassphraseListener. onAttach stores the host as the listener and onDetach clears
 * it. The click listeners and the span read that field when an event fires, so events after detach
 * are dropped. OK passes the typed text on, Back sends the negative action, the link sends
 * onForgotPassphrase, and cancelling sends onDismiss.
 */
package com.bratano.app.deathstar.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.deathstar.PassphraseEditText;

public class VerifyPassphraseDialogFragment extends DialogFragment {
  // Container activity must implement this interface
  VerifyPassphraseListener listener;

  @SuppressLint("InflateParams")
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Build the dialog and set up the button click handlers
    ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    // Inflated with a null parent because a dialog view has none until the AlertDialog takes it,
    // which is why the InflateParams lint check is suppressed.
    View passphraseView = getActivity().getLayoutInflater().inflate(R.layout.dialog_verify_passphrase, null, false);

    PassphraseEditText passphrase = (PassphraseEditText) passphraseView.findViewById(R.id.verify_passphrase_input);
    passphrase.setHint(wrapper.getString(R.string.enter_passphrase_hint));

    TextView forgotPassphraseView = (TextView) passphraseView.findViewById(R.id.forgot_link);
    forgotPassphraseView.setText(buildForgotPassphraseText(), TextView.BufferType.SPANNABLE);
    // Without LinkMovementMethod the span is drawn but never receives taps.
    forgotPassphraseView.setMovementMethod(LinkMovementMethod.getInstance());

    AlertDialog dialog = new AlertDialog.Builder(wrapper)
      .setView(passphraseView)
      .setTitle(wrapper.getString(R.string.enter_passphrase_title))
      .setPositiveButton(wrapper.getString(android.R.string.ok),
        new VerifyPositiveClickListener(this, passphrase))
      .setNegativeButton(wrapper.getString(R.string.back),
        new VerifyNegativeClickListener(this))
      .create();
    // Auto-launch keyboard on passphrase input as person typing is expected
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    // Don't dismiss on touch
    dialog.setCanceledOnTouchOutside(false);
    // We can now disable the button depending on our input
    dialog.setOnShowListener(new VerifyShowListener(this, passphrase));

    // Attached after create() because the watcher is given the finished dialog.
    passphrase.addTextChangedListener(new PassphraseTextWatcher(this, dialog));

    return dialog;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Every handler that reads the listener checks it for null, so clearing it here silences
    // events that fire after the host has gone.
    listener = null;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Verify that the host activity implements the callback interface
    try {
      // Instantiate the listener so we can send events to the host
      listener = (VerifyPassphraseListener) activity;
    } catch (ClassCastException e) {
      // The activity doesn't implement the interface, throw exception
      throw new ClassCastException(activity.toString()
        + " must implement Nextbit.VerifyPassphraseDialogFragment.Listener");
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Null means the fragment is detached. The cancel is then only logged, and super.onCancel
    // still runs.
    if (listener != null) {
      listener.onDismiss();
    } else {
      Log.e("Nextbit.VerifyPassphraseDialogFragment", "Listener is null");
    }
    super.onCancel(dialog);
  }

  /**
   * The span covers the whole string, from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps text
   * inserted at either edge outside the link.
   */
  private SpannableStringBuilder buildForgotPassphraseText() {
    ForgotPassphraseSpan forgotSpan = new ForgotPassphraseSpan(this);
    SpannableStringBuilder fpBuilder = new SpannableStringBuilder(
      getContext().getString(R.string.forgot_passphrase_text));
    fpBuilder.setSpan(forgotSpan, 0, fpBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return fpBuilder;
  }
}
