/*
 * Stores the DebugMode flag, opens the dashboard for an unlocked account and fills a fresh menu
 * through the activity's own create and prepare callbacks. Settings and feedback must be visible,
 * and every debug item must stay hidden despite the flag.
 */
package com.bratano.app.deathstar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.bratano.app.Host;
import com.bratano.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J26: the debug menu is gated by isDebugMode(), which is false by design, so it stays hidden. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DebugMenuTest {

    @Test
    public void debugItemsStayHiddenEvenWithTheStoredDebugFlag() throws Exception {
        Application app = Host.start();
        Host.unlockAccount(app);
        // commit stores the flag before the activity is built, so the dashboard already sees it
        // set when it prepares the menu.
        app.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE).edit().putBoolean("DebugMode", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();

        // The PopupMenu only supplies an empty Menu; calling create and then prepare mirrors the
        // order in which the framework fills and then adjusts an options menu.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);

        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertTrue(menu.findItem(R.id.action_feedback).isVisible());
        for (int id : new int[] {R.id.action_enable_debug, R.id.action_force_sync, R.id.action_show_tutorial,
                R.id.action_force_full_logout, R.id.action_drop_sync_meta, R.id.action_show_sync_notification,
                R.id.action_random_add_to_blacklist, R.id.action_random_add_to_blacklist_and_unset_sync,
                R.id.action_throw_exception}) {
            // findItem returns null for an id the menu lacks, so an item dropped from the menu
            // makes this line throw instead of pass.
            assertFalse(menu.findItem(id).isVisible());
        }
    }
}
