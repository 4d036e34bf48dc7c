/*
 * Back button of the verify-passphrase dialog. It sends the negative action to the fragment's
 * listener and does nothing once detach has cleared that listener.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class VerifyNegativeClickListener implements DialogInterface.OnClickListener {
  final VerifyPassphraseDialogFragment fragment;
  VerifyNegativeClickListener(final VerifyPassphraseDialogFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void onClick(DialogInterface dialog, int id) {
    // Go back
    if (fragment.listener != null) {
      fragment.listener.onNegativeAction();
    }
  }
}
