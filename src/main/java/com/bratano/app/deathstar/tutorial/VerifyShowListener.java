/*
 * Sets the OK button's starting state when the verify-passphrase dialog appears, since an
 * AlertDialog's buttons exist only once it is shown.
 */
package com.bratano.app.deathstar.tutorial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.bratano.app.deathstar.PassphraseEditText;

class VerifyShowListener implements DialogInterface.OnShowListener {

  final VerifyPassphraseDialogFragment fragment;
  final PassphraseEditText passphraseInput;

  VerifyShowListener(final VerifyPassphraseDialogFragment fragment,
      final PassphraseEditText input) {
    this.fragment = fragment;
    this.passphraseInput = input;
  }

  @Override
  public void onShow(DialogInterface dialog) {
    Button posButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
    // An empty field has length 0, so OK starts disabled. A null button is skipped.
    if (posButton != null)
      posButton.setEnabled(passphraseInput.getEditableText().length() != 0);
  }
}
