/*
 * Forwards the OK button of the account-exists nag dialog to its fragment's listener. The listener
 * is read at click time, so a null listener makes the click do nothing.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class AccountExistsOkClickListener implements DialogInterface.OnClickListener {
  final AccountExistsNagDialogFragment fragment;

  AccountExistsOkClickListener(final AccountExistsNagDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    // When the user chooses OK, notify the listener
    if (fragment.listener != null) {
      fragment.listener.onAccountExistsOk();
    }
  }
}
