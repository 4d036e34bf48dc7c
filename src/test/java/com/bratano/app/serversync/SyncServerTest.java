package com.bratano.app.serversync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bratano.DeviceInfo;
import com.bratano.DeviceList;
import com.bratano.app.Host;
import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.data.BackupState;
import com.bratano.app.data.ChangeListDao;
import com.bratano.app.data.Changelist;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.DeleteType;
import com.bratano.app.data.KvRecord;
import com.bratano.app.data.ScanType;
import com.bratano.app.deathstar.DeviceNames;
import com.bratano.standin.SyncServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The app's server calls, through its own HTTP client and handlers (sign-in as FirstStageBooter
 * runs it, sync passes as SyncWorker runs them), against the stand-in sync server on loopback.
 * A "second client" is this phone after a full data delete (a new client id, as after a
 * sign-out) signing in again to the same account.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SyncServerTest {
    private static final String PKG = "com.example.notes";

    private final SyncServer server = new SyncServer();
    private SignedInDevice phone;
    private Application app;

    @Before
    public void setUp() throws Exception {
        phone = SignedInDevice.signIn(server.start());
        app = phone.app;
        Host.install(app, PKG, "Notes");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInRegistersTheUserAndThisDeviceWhichTheDeviceListShows() throws Exception {
        DeviceList devices = new AuthorizationHandler(config(), SignedInDevice.ACCOUNT).listDevices();

        assertEquals(1, devices.getDeviceInfoCount());
        DeviceInfo device = devices.getDeviceInfo(0);
        assertEquals(singletons().mUserDetailsStore.getClientId(), device.getAccountId());
        assertEquals(DeviceNames.getDisplayModel(), device.getModelName());
    }

    @Test
    public void aBackupUploadedByOneClientIsDownloadedByAnother() throws Exception {
        byte[] data = "notes v1".getBytes(StandardCharsets.UTF_8);
        String commit = uploadBackup(false, data); // installed after sign-in: a group without changes

        becomeAnotherClient();
        addApp(false);
        sync();

        long group = db().getServerSync().getSyncGroupIdByName(PKG);
        Changelist restore = changeLists().getRestorePendingChangeList(group);
        assertEquals(commit, restore.commitToken);
        String blob = changeLists().getFileSha256ForChangeListSha(commit);
        assertArrayEquals(data, Files.readAllBytes(db().getLegacyMigrator().getBlobFile(blob).toPath()));
    }

    @Test
    public void aConflictingCommitComesBackInConflictAndItsResolutionIsCommitted() throws Exception {
        String cloud = uploadBackup(true, "notes from the first phone".getBytes(StandardCharsets.UTF_8));

        becomeAnotherClient();
        // Its first backup commits in conflict; the pass then gets the other phone's change.
        String mine = uploadBackup(true, "notes from this phone".getBytes(StandardCharsets.UTF_8));
        sync(); // gets its own change back, in conflict with the other
        long group = db().getServerSync().getSyncGroupIdByName(PKG);
        assertEquals(2, changeLists().getInConflictChangeLists(group).size());

        // What the app does once the winner is restored (here the cloud's, as auto-resolve picks).
        changeLists().commitResolution(group, cloud, 0, Arrays.asList(mine, cloud));
        sync();

        assertTrue(changeLists().getInConflictChangeLists(group).isEmpty());
        assertFalse(changeLists().hasPendingUploads());
        assertEquals(1, db().getSyncGroupStore().getCloudifiedOrSynced().size());
    }

    @Test
    public void keyValueRecordsPutByOneClientAreReadByAnother() throws Exception {
        byte[] key = "pref_key_auto_conflict_resolve".getBytes(StandardCharsets.UTF_8);
        db().getChangeListAuthorInfoTable().saveRecord(3, key, "false".getBytes(StandardCharsets.UTF_8));
        sync();

        becomeAnotherClient();
        sync();

        List<KvRecord> records = db().getChangeListAuthorInfoTable().loadRecords(3);
        assertEquals(1, records.size());
        assertArrayEquals(key, records.get(0).getKey());
        assertEquals("false", new String(records.get(0).getValue(), StandardCharsets.UTF_8));
    }

    @Test
    public void anExpiredTokenEndsTheSyncWithAFullDataDelete() throws Exception {
        server.expireSessions();

        sync();

        assertTrue(singletons().mDataDeleter.isDeleteRequested());
        assertTrue(singletons().mSyncManager.isPaused());
    }

    /** Signs out the way a forced logout ends (full data delete, new client id) and back in. */
    private void becomeAnotherClient() throws Exception {
        String before = singletons().mUserDetailsStore.getClientId();
        DataDeleter deleter = singletons().mDataDeleter;
        deleter.requestDelete(DeleteType.FULL_DATA_DELETE);
        deleter.performDelete();
        phone.signInSteps();
        assertFalse(before.equals(singletons().mUserDetailsStore.getClientId()));
    }

    /** The package as the app's scan (initial) or package-added receiver (later) records it. */
    private void addApp(boolean initialScan) {
        assertTrue(db().getSyncGroupStore().addLocalApplication(PKG, PackageUtils.getAppLabel(app, PKG),
                PackageUtils.getIconBytes(app, PKG), initialScan,
                initialScan ? ScanType.INITIAL_SCAN : ScanType.NORMAL_ADDITION));
    }

    /**
     * The app is recorded (by the start-up scan or, later, on install), its group registered, and
     * a finished backup stored as CoordinatorService.onBackupCompleted does and uploaded; returns
     * the change list's sha.
     */
    private String uploadBackup(boolean initialScan, byte[] data) throws Exception {
        addApp(initialScan);
        sync();
        String blob = db().getLegacyMigrator().putBlobFromBytes(data);
        changeLists().commitChangeList(PKG, singletons().mUserDetailsStore.getClientId(), DeviceNames.getDisplayModel(),
                blob, data.length, db().getSyncGroupStore().isPendingBackupState(PKG, BackupState.PENDING_BACKUP));
        String commit = changeLists().getCommitPendingChangeLists().get(0).commitToken;
        sync();
        return commit;
    }

    /** One sync pass as the app's sync thread runs it. */
    private void sync() {
        new SyncWorker(app, Collections.singleton(1L)).run();
    }

    private SyncClientConfig config() {
        return new SyncClientConfig(app, new SyncWorker(app, Collections.singleton(1L)).mSyncClientFactory.getClient());
    }

    private DatabaseHelper db() {
        return singletons().mDatabaseHelper;
    }

    /** The app graph's singletons, as a handler gets them injected. */
    private UploaderHandler singletons() {
        return new UploaderHandler(new SyncClientConfig(app, null));
    }

    private ChangeListDao changeLists() {
        return db().getPendingBackupTable();
    }
}
