/*
 * Makes the whole forgot-passphrase text clickable. A tap calls the fragment's listener, which
 * onDetach clears, so taps after detach do nothing.
 */
package com.bratano.app.deathstar.tutorial;

import android.text.style.ClickableSpan;
import android.view.View;

class ForgotPassphraseSpan extends ClickableSpan {
  final VerifyPassphraseDialogFragment fragment;
  ForgotPassphraseSpan(final VerifyPassphraseDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View widget) {
    if (fragment.listener != null) {
      fragment.listener.onForgotPassphrase();
    }
  }
}
