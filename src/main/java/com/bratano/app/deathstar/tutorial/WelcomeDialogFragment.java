/*
 * Shows the welcome dialog with terms and privacy links and an Agree button, reporting to a host
 * activity that must implement WelcomeListener. newInstance stores the two asset locations from
 * UserAgreements in the fragment arguments, so they survive fragment re-creation. onCreateDialog
 * reads them back and passes them to buildDialog. The listener is set in onAttach and cleared in
 * onDetach, and the Agree button and onCancel check it for null.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.deathstar.UserAgreements;

import java.util.regex.Pattern;

public class WelcomeDialogFragment extends DialogFragment {
  // Container activity must implement this interface
  WelcomeListener listener;

  public static WelcomeDialogFragment newInstance(UserAgreements eulaConfig) {
    WelcomeDialogFragment fragment = new WelcomeDialogFragment();
    Bundle args = new Bundle();
    // These keys must match the ones read in onCreateDialog. A mismatch yields null assets, and
    // the links end in ":null".
    args.putString("license_agreement_asset", eulaConfig.getEulaUrl());
    args.putString("privacy_policy_asset", eulaConfig.getPrivacyUrl());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Build the dialog and set up the button click handlers
    ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);

    return buildDialog(getActivity(), builder,
        getArguments().getString("license_agreement_asset"),
        getArguments().getString("privacy_policy_asset"));
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Verify that the host activity implements the callback interface
    try {
      // Instantiate the listener so we can send events to the host
      listener = (WelcomeListener) activity;
    } catch (ClassCastException e) {
      // The activity doesn't implement the interface, throw exception
      throw new ClassCastException(activity.toString()
        + " must implement Nextbit.WelcomeDialogFragment.Listener");
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // With no listener the cancel is only logged; super.onCancel runs either way.
    if (listener != null) {
      listener.onDismiss();
    } else {
      Log.e("Nextbit.WelcomeDialogFragment", "Listener is null");
    }
    super.onCancel(dialog);
  }

  private AlertDialog buildDialog(Activity activity, AlertDialog.Builder builder,
      String eulaUrl, String privacyUrl) {
    TextView message = new TextView(activity);
    message.setEms(10);
    message.setPadding(35, 35, 35, 35);
    message.setText(R.string.welcome_text, TextView.BufferType.SPANNABLE);
    // Each pattern comes from a string resource and marks which words of welcome_text become
    // links. With a null scheme and a null match filter, every match is linked, and its URL is
    // exactly what the transform filter returns, packageName:asset.
    Linkify.addLinks(message, Pattern.compile(activity.getString(R.string.dialog_signin_eula_link)),
        null, null, new EulaLinkFilter(this, eulaUrl));
    Linkify.addLinks(message, Pattern.compile(activity.getString(R.string.dialog_signin_privacy_link)),
        null, null, new PrivacyLinkFilter(this, privacyUrl));
    builder.setTitle(activity.getString(R.string.welcome_title));
    builder.setView(message);
    builder.setPositiveButton(activity.getString(R.string.welcome_agree),
        new WelcomeAgreeClickListener(this));
    return builder.create();
  }

}
