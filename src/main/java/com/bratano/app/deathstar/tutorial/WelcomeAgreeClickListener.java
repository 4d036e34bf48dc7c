/*
 * Agree button of the welcome dialog. It tells the fragment's listener the terms were accepted,
 * and does nothing once detach has cleared the listener.
 */
package com.bratano.app.deathstar.tutorial;

import android.content.DialogInterface;

class WelcomeAgreeClickListener implements DialogInterface.OnClickListener {
  final WelcomeDialogFragment fragment;
  WelcomeAgreeClickListener(final WelcomeDialogFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void onClick(DialogInterface dialog, int id) {
    // User agreed to the terms
    if (fragment.listener != null) {
      fragment.listener.onWelcomeAgreed();
    }
  }
}
