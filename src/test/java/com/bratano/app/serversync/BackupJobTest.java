package com.bratano.app.serversync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.bratano.CommitRecord;
import com.bratano.EncryptionHeader;
import com.bratano.app.data.SyncGroupState;
import com.bratano.standin.SyncServer;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * J11: an app that leaves the foreground is backed up through the ROM's full-backup service once
 * the screen goes off; the backup is encrypted and committed on the server as the app's newest
 * change list, which the user's other phone reads back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BackupJobTest {
    public static final String PKG = "com.example.notes";
    public static final int UID = 10123;
    private final SyncServer server = new SyncServer();
    private SignedInDevice device;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appLeavingTheForegroundEndsAsCommittedChangeList() throws Exception {
        String url = server.start();
        device = SignedInDevice.signIn(url);
        device.install(PKG, UID, "note.txt", "first");
        device.start();
        OtherDevice other = new OtherDevice(url, device.crypto());
        // The start-up scan registers the app with the server and makes its initial backup.
        device.await(() -> device.state(PKG) == SyncGroupState.REGISTERED);
        device.await(() -> "first".equals(headNote(other)));

        device.write(PKG, "note.txt", "second");
        useAppThenScreenOff();

        device.await(() -> "second".equals(headNote(other)));
        // Only the encrypted stream left the phone.
        byte[] stored = other.blob(other.head(PKG));
        assertTrue(EncryptionHeader.parseDelimitedFrom(new ByteArrayInputStream(stored)).hasMethod());
        // The backup's temp pipe under files/sync/ is gone once the blob is stored.
        device.await(() -> new File(device.app.getFilesDir(), "sync").list((dir, name) -> name.startsWith("upload-")).length == 0);
    }

    @Test
    public void aBackupTheServiceFailsLetsTheNextOneRun() throws Exception {
        String url = server.start();
        device = SignedInDevice.signIn(url);
        device.install(PKG, UID, "note.txt", "first");
        // The ROM's backup service dies during the start-up scan's backup.
        device.rom.backup.dies = true;
        device.start();
        OtherDevice other = new OtherDevice(url, device.crypto());
        device.await(() -> !device.rom.backup.dies && device.state(PKG) == SyncGroupState.REGISTERED);

        // The next backup still runs.
        useAppThenScreenOff();
        device.await(() -> "first".equals(headNote(other)));
    }

    private void useAppThenScreenOff() throws Exception {
        device.rom.processObservers.foregroundActivitiesChanged(4321, UID, true);
        device.rom.processObservers.foregroundActivitiesChanged(4321, UID, false);
        shadowOf((PowerManager) device.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    public static String headNote(OtherDevice other) {
        try {
            CommitRecord head = other.head(PKG);
            return head == null ? null : OtherDevice.entry(other.data(head), "apps/" + PKG + "/f/note.txt");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
