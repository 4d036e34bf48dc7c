/*
 * Checks the feedback menu item. When a mail app is present, it must start a multi-attachment send
 * whose streams all come from the app's file provider and include the thread dump; otherwise a
 * toast must say so. sendFeedback carries out the shared steps and returns the intent it started,
 * or null.
 */
package com.bratano.app.deathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bratano.app.Host;
import com.bratano.app.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J23: the feedback menu item mails the app's prefs, database and logs to Gmail. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FeedbackSenderTest {

    @Test
    public void feedbackMailCarriesTheAttachments() throws Exception {
        Application app = Host.start();
        Intent mail = sendFeedback(app);

        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("com.google.android.gm", mail.getPackage());
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Every stream must use the app's provider authority, and there must be at least three of
        // them.
        assertTrue(streams.size() >= 3);
        for (Uri uri : streams) {
            assertEquals("com.bratano.app.provider", uri.getAuthority());
        }
        // The thread dump must have been written with content before the mail is sent.
        assertTrue(new File(app.getFilesDir(), "log_files/threadFiles").length() > 0);
        // The provider resolves what it handed out back to the thread dump.
        assertTrue(streams.contains(android.support.v4.content.FileProvider.getUriForFile(app,
                "com.bratano.app.provider", new File(app.getFilesDir(), "log_files/threadFiles"))));
    }

    @Test
    public void withoutGmailAToastSaysSo() throws Exception {
        Application app = Host.start();
        // With checkActivities on, the shadow throws for a started activity that nothing resolves,
        // so the mail intent fails and the toast path is taken.
        shadowOf(app).checkActivities(true);

        assertEquals(null, sendFeedback(app));
        assertEquals(app.getString(R.string.feedback_no_gmail), ShadowToast.getTextOfLatestToast());
    }

    /** Signs in as the sign-in leaves it, opens the dashboard, picks Feedback, returns the mail started. */
    private static Intent sendFeedback(Application app) throws Exception {
        Host.unlockAccount(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // Drops the starts queued while building the dashboard, so only the mail intent can be
        // returned.
        shadowOf(app).clearNextStartedActivities();

        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        Intent mail = null;
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each round.
        // It stops early once an intent is started or any toast appears, so the no-mail case
        // returns null without waiting the full time.
        for (int i = 0; i < 100 && mail == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            mail = shadowOf(activity).getNextStartedActivity();
        }
        return mail;
    }
}
