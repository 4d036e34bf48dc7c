/*
 * Non-cancelable dialog that shows the appcast layout; the int passed to the constructor goes to
 * Dialog as its theme.
 */
package com.bratano.app.deathstar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bratano.app.R;

class AppcastDialog extends Dialog {
  final CastPrompt host;

  AppcastDialog(CastPrompt castPrompt, Context context, int i) {
    super(context, i);
    this.host = castPrompt;
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.inapp_appcast_bluesclues);
    // The back key cannot dismiss it, so it closes only through code.
    setCancelable(false);
  }
}
