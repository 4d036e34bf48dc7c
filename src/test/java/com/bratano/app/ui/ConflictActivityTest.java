/*
 * Drives ConflictActivity end to end against a local SyncServer and a second, simulated device.
 * The device tests sign in, install an app and wait for it to register and back up. OtherDevice
 * then commits a change, and this phone's pre-launch check holds the app, so launching through
 * device.rom.packages yields the intent for ConflictActivity, which Robolectric builds. The tests
 * cover the user choosing a version in the dialog, a launch during a restore that finishes without
 * a dialog, and a launch with nothing pending that starts the app's own activity. tearDown stops
 * the server after every test.
 */
package com.bratano.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.bratano.CommitState;
import com.bratano.app.Host;
import com.bratano.app.R;
import com.bratano.app.data.Changelist;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.serversync.BackupJobTest;
import com.bratano.app.serversync.OtherDevice;
import com.bratano.app.serversync.SignedInDevice;
import com.bratano.standin.SyncServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

/**
 * J13: with automatic conflict resolution off, a conflicting change from the user's other phone
 * holds the app's launch; the ROM starts ConflictActivity instead, the user picks a version, it
 * is restored, and the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ConflictActivityTest {
    /**
     * Shares the package with BackupJobTest, and install below uses its UID, so its headNote
     * helper reads this app's backups.
     */
    static final String PKG = BackupJobTest.PKG;
    private final SyncServer server = new SyncServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userPicksTheOtherPhonesVersionBeforeLaunch() throws Exception {
        String url = server.start();
        SignedInDevice device = SignedInDevice.signIn(url);
        // Automatic conflict resolution is turned off before the install, so the later conflicting
        // commit is left to the user.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putBoolean(device.app.getString(R.string.pref_key_auto_conflict_resolve), false).commit();
        device.install(PKG, BackupJobTest.UID, "note.txt", "first");
        device.start();
        OtherDevice other = new OtherDevice(url, device.crypto());
        other.registerDevice("");
        device.await(() -> device.state(PKG) == SyncGroupState.REGISTERED);
        // Waits until the other device sees this phone's first backup before that device commits
        // its own change.
        device.await(() -> "first".equals(BackupJobTest.headNote(other)));
        // With null as the third argument, where the second test passes the head's hash, the
        // commit must come back IN_CONFLICT.
        assertEquals(CommitState.IN_CONFLICT, other.commit(PKG,
                OtherDevice.backup(PKG, "note.txt", "edited offline"), null));
        // Syncs until the app is on the pre-launch check list, which is what routes its launch to
        // ConflictActivity.
        device.syncUntil(() -> device.rom.packages.preLaunchCheckPackages.contains(PKG));

        // The user taps the app: the ROM's pre-launch check starts ConflictActivity instead.
        Intent launch = device.rom.packages.launch(
                device.app.getPackageManager().getLaunchIntentForPackage(PKG));
        // The ROM's launch returns the redirected intent instead of the app's own.
        assertEquals(new ComponentName(device.app, ConflictActivity.class), launch.getComponent());
        ConflictActivity activity = Robolectric.buildActivity(ConflictActivity.class, launch).setup().get();
        // conflictDialog is not set at once after setup, so the test waits for it.
        device.await(() -> activity.conflictDialog != null);

        AlertDialog dialog = activity.conflictDialog;
        ListView versions = (ListView) dialog.findViewById(R.id.conflict_content_list);
        // One row for each version: this phone's and the other device's.
        assertEquals(2, versions.getAdapter().getCount());
        // The rows may come in either order; the other device's row is the one whose change list
        // hash equals OtherDevice.CLIENT_ID, so the index is 1 when entry 0 is this phone's.
        int theirs = ((Changelist) activity.entries.get(0)).hash.equals(OtherDevice.CLIENT_ID) ? 0 : 1;
        // Selects the row first; the positive button then confirms the selection.
        versions.performItemClick(versions.getChildAt(theirs), theirs, theirs);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Confirming finishes the activity, restores the other version, takes the app off the
        // pre-launch list, broadcasts action_conflict_resolved for it and starts the app.
        device.await(() -> activity.isFinishing());
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals(PKG, started.getComponent().getPackageName());
        assertEquals("edited offline", device.read(PKG, "note.txt"));
        assertFalse(device.rom.packages.preLaunchCheckPackages.contains(PKG));
        assertTrue(device.broadcast("action_conflict_resolved", "extra_package_name", PKG) != null);
        // The choice is committed on the server as the resolution of the conflict.
        device.syncUntil(() -> "edited offline".equals(BackupJobTest.headNote(other)));
    }

    @Test
    public void launchDuringARestoreWaitsForItThenStartsTheApp() throws Exception {
        String url = server.start();
        SignedInDevice device = SignedInDevice.signIn(url);
        device.install(PKG, BackupJobTest.UID, "note.txt", "first");
        device.start();
        OtherDevice other = new OtherDevice(url, device.crypto());
        device.await(() -> device.state(PKG) == SyncGroupState.REGISTERED);
        device.await(() -> "first".equals(BackupJobTest.headNote(other)));
        // This commit names the current head as its parent, unlike the null in the first test.
        other.commit(PKG, OtherDevice.backup(PKG, "note.txt", "from the other phone"),
                OtherDevice.hash(other.head(PKG)));
        // Passes until this phone starts restoring the app, which holds the app's launch.
        for (int i = 0; !device.rom.packages.preLaunchCheckPackages.contains(PKG); i++) {
            // At most four sync passes are allowed before this phone starts restoring; each pass
            // stops early once the app is held.
            assertTrue("sync passes", i < 4);
            device.syncPassUntil(() -> device.rom.packages.preLaunchCheckPackages.contains(PKG));
        }

        Intent launch = device.rom.packages.launch(
                device.app.getPackageManager().getLaunchIntentForPackage(PKG));
        // The lifecycle steps are called one by one, stopping at resume, instead of through
        // setup().
        ConflictActivity activity = Robolectric.buildActivity(ConflictActivity.class, launch)
                .create().start().postCreate(null).resume().get();
        // While the restore runs, the activity stays open and shows no dialog.
        assertFalse(activity.isFinishing());
        assertTrue(activity.conflictDialog == null);

        device.await(() -> activity.isFinishing());
        assertEquals(PKG, shadowOf(device.app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("from the other phone", device.read(PKG, "note.txt"));
        // Started by the restore's end, not by a look at the change lists.
        assertNull(activity.pendingEntries);
    }

    @Test
    public void withNoConflictLeftTheAppStartsAtOnce() throws Exception {
        Application app = Host.start();
        Host.install(app, PKG, "Notes");
        // No sign-in and no server: the launch intent names ConflictActivity directly and carries
        // the app's main activity as the changed component.
        Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, ConflictActivity.class))
                .putExtra("android.intent.extra.changed_component_name_list", new ComponentName(PKG, PKG + ".MainActivity"));

        ConflictActivity activity = Robolectric.buildActivity(ConflictActivity.class, launch).setup().get();
        // The change lists are looked at off the main thread; the result comes back to it.
        for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        // The started component must be exactly the one given in the launch extra.
        assertEquals(new ComponentName(PKG, PKG + ".MainActivity"), shadowOf(app).getNextStartedActivity().getComponent());
    }
}
