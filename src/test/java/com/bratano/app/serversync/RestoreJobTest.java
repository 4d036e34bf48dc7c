/*
 * Covers the download-and-restore path: a change list committed by a second device reaches this
 * phone's app data through a sync. setUp signs in against a fresh server, installs the app with a
 * note, and starts the services. It then waits until the app is registered and the other device
 * sees "first" as the head, so every test begins from one committed baseline. Each test commits
 * through OtherDevice, optionally sets failure or result flags on device.rom.backup, and drives
 * syncUntil until the app's file or sync state shows the expected outcome.
 */
package com.bratano.app.serversync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.bratano.CommitRecord;
import com.bratano.CommitState;
import com.bratano.app.data.SyncGroupState;
import com.bratano.standin.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * J12: a change list that the user's other phone committed is downloaded on sync, decrypted, and
 * restored through the ROM's full-restore service into the app's data.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RestoreJobTest {
    /**
     * Uses the same package and UID as BackupJobTest so that BackupJobTest.headNote reads the same
     * note path.
     */
    static final String PKG = BackupJobTest.PKG;
    private final SyncServer server = new SyncServer();
    private SignedInDevice device;
    private OtherDevice other;

    @Before
    public void setUp() throws Exception {
        String url = server.start();
        device = SignedInDevice.signIn(url);
        device.install(PKG, BackupJobTest.UID, "note.txt", "first");
        device.start();
        other = new OtherDevice(url, device.crypto());
        device.await(() -> device.state(PKG) == SyncGroupState.REGISTERED);
        // Waiting for the initial backup ensures other.head(PKG) is non-null when a test commits
        // on top of it.
        device.await(() -> "first".equals(BackupJobTest.headNote(other)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void otherPhonesChangeIsRestoredAfterSync() throws Exception {
        // Passing the current head's hash as parent makes the commit a plain successor, so the
        // server answers COMMITTED.
        CommitRecord head = other.head(PKG);
        assertEquals(CommitState.COMMITTED, other.commit(PKG,
                OtherDevice.backup(PKG, "note.txt", "from the other phone"), OtherDevice.hash(head)));

        device.syncUntil(() -> "from the other phone".equals(read("note.txt")));
    }

    @Test
    public void aRestoreTheServiceFailsRunsAgain() throws Exception {
        // The ROM's backup service dies during the restore of the other phone's change.
        device.rom.backup.dies = true;
        // The backup service clears the dies flag when it throws. The !dies check in the next
        // condition therefore proves the failing call happened before the successful restore.
        other.commit(PKG, OtherDevice.backup(PKG, "note.txt", "from the other phone"), OtherDevice.hash(other.head(PKG)));

        device.syncUntil(() -> !device.rom.backup.dies && "from the other phone".equals(read("note.txt")));
    }

    @Test
    public void conflictingChangeIsAutoResolvedForTheOtherPhonesVersion() throws Exception {
        // Committed without knowing this phone's change list: the server records a conflict.
        assertEquals(CommitState.IN_CONFLICT, other.commit(PKG,
                OtherDevice.backup(PKG, "note.txt", "edited offline"), null));

        // A null parent makes the server record a conflict. Sync must first restore the other
        // phone's version locally and then upload it as the resolution.
        device.syncUntil(() -> "edited offline".equals(read("note.txt")));
        // The resolution is uploaded on the next pass; then the server's head is the chosen version.
        device.syncUntil(() -> "edited offline".equals(BackupJobTest.headNote(other)));
        // After resolution the package must not be left in the ROM's pre-launch check list.
        assertFalse(device.rom.packages.preLaunchCheckPackages.contains(PKG));
    }

    @Test
    public void versionMismatchMarksTheAppForUpgradeAndNotifies() throws Exception {
        // Every restore now reports this non-zero result instead of 0.
        device.rom.backup.result = -5;
        other.commit(PKG, OtherDevice.backup(PKG, "note.txt", "from a newer version"),
                OtherDevice.hash(other.head(PKG)));

        device.syncUntil(() -> device.state(PKG) == SyncGroupState.NEEDS_UPGRADE);
        NotificationManager notifications =
                (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 is the one expected for the needs-upgrade state.
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertFalse(device.rom.packages.preLaunchCheckPackages.contains(PKG));
    }

    /**
     * Wraps any exception in an AssertionError, so a failed read fails the test instead of
     * counting as an unmet condition.
     */
    private String read(String path) {
        try {
            return device.read(PKG, path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
