/*
 * Checks that an app-scheme link to the bundled license page resolves to LocalWebViewActivity. The
 * activity must load the asset URL without the scheme prefix and take the license-agreement title.
 * A mailto link from the page must start a send intent instead of loading in the web view.
 */
package com.bratano.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.bratano.app.Host;
import com.bratano.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J24: the app's own "com.bratano.app:" links open the bundled legal pages; their mail links open a mail. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LocalWebViewActivityTest {

    @Test
    public void licenseLinkShowsTheBundledEula() throws Exception {
        Application app = Host.start();
        // The link the settings screen sets on its license entry.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("com.bratano.app:file:///android_asset/html/eula.html"));
        // The manifest routes the app's own scheme to the web view activity.
        assertEquals(LocalWebViewActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        LocalWebViewActivity page = Robolectric.buildActivity(LocalWebViewActivity.class, view).setup().get();

        WebView webView = (WebView) page.findViewById(R.id.webview);
        // The app-scheme prefix is removed, and the rest of the link is loaded unchanged as the
        // URL.
        assertEquals("file:///android_asset/html/eula.html", shadowOf(webView).getLastLoadedUrl());
        // For this link, the title must be the license-agreement string.
        assertEquals(app.getString(R.string.webview_activity_title_license_agreement), page.getTitle());
        app.getAssets().open("html/eula.html").close(); // the page is bundled

        // The page's support address opens a mail instead of loading in the view.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:support@feedback.example");
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto address becomes the single element of the send intent's EXTRA_EMAIL array.
        assertArrayEquals(new String[] {"support@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The web view still shows the license page, so the mail link did not load in it.
        assertEquals("file:///android_asset/html/eula.html", shadowOf(webView).getLastLoadedUrl());
    }
}
