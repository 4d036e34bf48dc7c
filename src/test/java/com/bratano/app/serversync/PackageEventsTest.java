/*
 * Drives the coordinator with the system's package broadcasts and checks two results: the sync
 * group row in SyncGroupStore, and the events queued in SegmentQueue. Each test first installs the
 * package in the shadow package manager, because the broadcast carries only a package URI and the
 * label has to come from the package manager. The handling is asynchronous, so every outcome is
 * polled with device.await instead of asserted right after the broadcast.
 */
package com.bratano.app.serversync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bratano.app.Host;
import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.sync.SegmentQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J14: the system's package broadcasts reach the coordinator, which keeps the local app registry and the sync groups. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PackageEventsTest extends SignedInTest {
    private static final String PKG = "com.example.notes";

    private SyncGroupStore store;

    @Before
    public void setUp() throws Exception {
        // Runs after SignedInTest's @Before has signed in and started the service, since JUnit
        // runs superclass @Before methods first, so this is the store the running coordinator
        // writes.
        store = device.service.mDatabaseHelper.getSyncGroupStore();
    }

    private void broadcast(String action, boolean replacing) {
        // Package broadcasts name the package as a package: URI; EXTRA_REPLACING marks an update
        // of an installed app, which the second test expects not to be reported as an install.
        device.app.sendBroadcast(new Intent(action, Uri.parse("package:" + PKG)).putExtra(Intent.EXTRA_REPLACING, replacing));
    }

    @Test
    public void installedAppIsRegisteredAndSynced() throws Exception {
        Host.install(device.app, PKG, "Notes");
        // No row exists before the broadcast, so the row checked below comes from the ADDED
        // handling.
        assertNull(store.findRow(PKG));

        broadcast(Intent.ACTION_PACKAGE_ADDED, false);

        device.await(() -> store.getSyncGroupState(PKG) == SyncGroupState.REGISTERED);
        SyncGroupRow row = store.findRow(PKG);
        assertEquals("Notes", row.label);
        assertFalse(store.needsAppInfoRefresh(PKG)); // label and icon stored
        // The install event is queued apart from the registration, so it is polled for on its own.
        device.await(() -> read().contains("\"AppInstall\""));
        assertTrue(read().contains("\"packageName\":\"" + PKG + "\""));
    }

    @Test
    public void replacedAppIsNotCountedAsInstalledAndRemovedAppLeavesTheRegistry() throws Exception {
        Host.install(device.app, PKG, "Notes");
        // With replacing true the app is still registered, but no AppInstall event may be queued.
        broadcast(Intent.ACTION_PACKAGE_ADDED, true);
        device.await(() -> store.getSyncGroupState(PKG) == SyncGroupState.REGISTERED);
        assertFalse(read().contains("\"AppInstall\""));

        // The package leaves the package manager before the broadcast, so both agree it is gone
        // when the coordinator looks.
        shadowOf(device.app.getPackageManager()).removePackage(PKG);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
        // The row stays: its group is to be unregistered from the server.
        device.await(() -> store.getSyncGroupState(PKG) == SyncGroupState.NEEDS_UNREGISTER_SYNC_GROUP);
        // AppUninstall is queued only on FULLY_REMOVED, not on REMOVED; this check between the two
        // broadcasts pins that order.
        assertFalse(read().contains("\"AppUninstall\""));
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, false);
        device.await(() -> read().contains("\"AppUninstall\""));
    }

    @Test
    public void disabledAppLeavesTheRegistry() throws Exception {
        Host.install(device.app, PKG, "Notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, false);
        device.await(() -> store.getSyncGroupState(PKG) == SyncGroupState.REGISTERED);

        // A user disable followed by PACKAGE_CHANGED is treated like a removal: the row goes to
        // NEEDS_UNREGISTER_SYNC_GROUP.
        device.app.getPackageManager().setApplicationEnabledSetting(PKG, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        broadcast(Intent.ACTION_PACKAGE_CHANGED, false);
        device.await(() -> store.getSyncGroupState(PKG) == SyncGroupState.NEEDS_UNREGISTER_SYNC_GROUP);
    }

    private String read() {
        // The queued events come back as one string, so the checks are substring matches on quoted
        // keys and values.
        return SegmentQueue.read(device.app);
    }
}
