/*
 * Handles link navigation for LocalWebViewActivity's WebView. Mailto links become an email intent,
 * and every other URL is loaded in the same view.
 */
package com.bratano.app.ui;

import android.content.Intent;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MailtoAwareWebViewClient extends WebViewClient {
  final LocalWebViewActivity activity;

  MailtoAwareWebViewClient(LocalWebViewActivity localWebViewActivity) {
    activity = localWebViewActivity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url.startsWith("mailto:")) {
      MailTo mt = MailTo.parse(url);
      // Only the recipient is passed to the email app; the subject and body from the mailto link
      // are not copied.
      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
      emailIntent.setType("message/rfc822");
      activity.startActivity(emailIntent);
    } else {
      view.loadUrl(url);
    }
    // Always returns true, so the WebView never handles the link itself. Non-mailto URLs load only
    // because of the explicit loadUrl above.
    return true;
  }
}
