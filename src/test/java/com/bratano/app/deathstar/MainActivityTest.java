/*
 * Exercises the dashboard: which ViewPager page its intent action selects, including a later
 * intent sent to the running activity; what the sync feed and devices tabs list after a sync
 * against a SyncServer; the cast dialog shown after a delay once the recents long-press is set;
 * and the redirect of a locked user to TutorialActivity. The list helper finds a tab's fragment by
 * type and returns that fragment's list view.
 */
package com.bratano.app.deathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratano.app.Host;
import com.bratano.app.R;
import com.bratano.app.agreements.RecentsLongPressHelper;
import com.bratano.app.deathstar.tutorial.Onboarding;
import com.bratano.app.deathstar.tutorial.TutorialActivity;
import com.bratano.app.serversync.OtherDevice;
import com.bratano.app.serversync.SignedInDevice;
import com.bratano.standin.SyncServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J5: the main dashboard opens on the tab its intent names and shows the account's phones, or sends a locked user to the tutorial. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainActivityTest {

    @Test
    public void unlockedUserSeesTheTabTheIntentNames() throws Exception {
        Application app = Host.start();
        Host.unlockAccount(app);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.bratano.app.OPEN_DEVICES")).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        // OPEN_DEVICES must select index 2 in both the action bar navigation and the pager, so the
        // two stay in step.
        assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_activity_pager);
        assertEquals(2, pager.getCurrentItem());
        // The DEVICES tab shows this phone alone in its hero cell.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.single_item_hero_cell).getVisibility());

        // A later notification tap reaches the running dashboard.
        controller.newIntent(new Intent("com.bratano.app.OPEN_SYNC_FEED"));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void recentTabListsTheAppsBackedUp() throws Exception {
        SyncServer server = new SyncServer();
        try {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            SignedInDevice device = SignedInDevice.signIn(server.start());
            // The start-up scan registers the app and backs it up.
            Host.install(device.app, "com.example.notes", "Notes");
            Host.serve(device.app);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent("com.bratano.app.OPEN_SYNC_FEED")).setup().get();
            ListView feed = list(activity, SyncFeedFragment.class);
            // Feed rows appear only after the backup, so the test waits for a detail view before
            // reading its text.
            Host.await(() -> feed.findViewById(R.id.sync_feed_story_detail) != null);
            TextView detail = (TextView) feed.findViewById(R.id.sync_feed_story_detail);
            assertEquals("Notes", detail.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void devicesTabListsTheOtherPhoneOfTheAccountAfterASync() throws Exception {
        SyncServer server = new SyncServer();
        try {
            String url = server.start();
            // Set before Host.start, so the app started next can pick up this server's address.
            System.setProperty("bratano.server.url", url);
            Application app = Host.start();
            Host.wifiOn(app);
            Onboarding.signUp(app, SignedInDevice.ACCOUNT.name, SignedInDevice.PASSPHRASE);
            // The user signs in on a second phone too; the services' start-up sync lists it.
            new OtherDevice(url, null).registerDevice("");
            Host.serve(app);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent("com.bratano.app.OPEN_DEVICES")).setup().get();
            ListView devices = list(activity, UserDeviceFragment.class);
            // Two rows, this phone and the other one; the other is at index 1, and its title must
            // be "My Other phone".
            Host.await(() -> devices.getVisibility() == View.VISIBLE && devices.getChildCount() == 2);
            assertEquals("My Other phone", ((TextView) devices.getChildAt(1).findViewById(R.id.device_name_title)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void castPromptShowsASecondAfterOpeningOnceLongPressIsSetUp() throws Exception {
        Application app = Host.start();
        Host.unlockAccount(app);
        // The tutorial's last step makes the app the recents long-press target.
        RecentsLongPressHelper.enableLongPressActivity(app);

        Robolectric.buildActivity(MainActivity.class).setup();
        // No dialog right after setup; the AppcastDialog shows only after the main looper advances
        // one second, so the prompt is posted with a delay.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(ShadowDialog.getLatestDialog() instanceof AppcastDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lockedUserIsSentToTheTutorial() throws Exception {
        Application app = Host.start();

        // No unlock here, so the account stays locked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The tutorial start is read from the application's shadow, and the dashboard must finish
        // itself.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The list of the dashboard's tab of the fragment type. */
    private static ListView list(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return (ListView) tab.getView().findViewById(android.R.id.list);
            }
        }
        return null;
    }
}
