/*
 * Shows a page inside a WebView, opened with a data URI of the form "<package name>:<url>". The
 * prefix is removed and the rest is loaded. Known bundled license and privacy pages also set a
 * matching window title. Any URI whose scheme is not this package name leaves the view empty.
 */
package com.bratano.app.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.bratano.app.R;

public class LocalWebViewActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.local_web_view_layout);

    final Uri data = getIntent().getData();

    // The URL to load follows the "<package name>:" prefix of the data.
    if (data != null && getPackageName().equals(data.getScheme())) {
      WebView webView = (WebView) findViewById(R.id.webview);
      // Pages are served from the bundled assets; other local files stay out of reach.
      webView.getSettings().setAllowFileAccess(false);

      String schemeWithPackage = getPackageName() + ":";
      String dataWithScheme = data.toString();
      String dataWithoutScheme = dataWithScheme.substring(schemeWithPackage.length());
      webView.loadUrl(dataWithoutScheme);

      // From here on, links clicked in the page go through this client: mailto links open an email
      // app and all other links load in this same view.
      webView.setWebViewClient(new MailtoAwareWebViewClient(this));

      // Only an exact match of these two asset URLs changes the title; any other URL keeps the
      // default title.
      switch (dataWithoutScheme) {
        case "file:///android_asset/html/eula.html":
          setTitle(getString(R.string.webview_activity_title_license_agreement));
          break;
        case "file:///android_asset/html/privacy.html":
          setTitle(getString(R.string.webview_activity_title_privacy_policy));
          break;
        default:
          break;
      }
    }
  }
}
