/*
 * OK button of the verify-passphrase dialog. It reads the input text at click time and passes it
 * to the fragment's listener, or does nothing once the fragment has detached.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

import com.bratano.app.deathstar.PassphraseEditText;

class VerifyPositiveClickListener implements DialogInterface.OnClickListener {
  final VerifyPassphraseDialogFragment fragment;
  final PassphraseEditText passphraseInput;
  VerifyPositiveClickListener(
      final VerifyPassphraseDialogFragment parent,
      final PassphraseEditText input) {
    this.fragment = parent;
    this.passphraseInput = input;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    // When the user chooses OK, pass the text to the caller
    if (fragment.listener != null) {
      fragment.listener.onPassphraseVerified(passphraseInput.getText().toString());
    }
  }
}
