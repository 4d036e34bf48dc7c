/*
 * Starts the coordinator through Host and checks what its start leaves behind. These are a SyncDb
 * row for an installed app, the package and screen receivers, the pre-launch check activity and
 * one process observer. Two more cases seed SyncDb at older schema versions, 17 and 42, before the
 * coordinator opens it. They require that registration and the file-explorer flag still work
 * afterwards.
 */
package com.bratano.app.serversync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.bratano.app.Host;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.SyncGroupRow;
import com.bratano.standin.RomServices;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J3: the coordinator's start hooks into the system and registers the installed apps in SyncDb. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CoordinatorStartTest {
    @Test
    public void startRegistersInstalledAppsAndSystemHooks() throws Exception {
        Application app = Host.start();
        Host.install(app, "com.example.notes", "Notes");
        Host.serve(app);

        // The test shares the package, so it can read mDatabaseHelper directly.
        SyncGroupRow row = Host.service(CoordinatorService.class).mDatabaseHelper.getSyncGroupStore().findRow("com.example.notes");
        assertNotNull(row);
        assertEquals("Notes", row.label);
        // Any package data URI works; "package:x" only lets the intent match a package-added
        // filter.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED).setData(android.net.Uri.parse("package:x"))));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        assertEquals(new ComponentName(app, "com.bratano.app.ui.ConflictActivity"), RomServices.current().packages.preLaunchCheckActivity);
        // Exactly one observer, so starting must not register twice.
        assertEquals(1, RomServices.current().processObservers.observers.size());
    }

    /** An update of the app finds a database of version 17: the start rebuilds it in the current schema. */
    @Test
    public void startUpgradesAnOldDatabase() throws Exception {
        Application app = Host.start();
        // Creates SyncDb at version 17 before the service runs, so its start has to deal with the
        // old database.
        File file = app.getDatabasePath("SyncDb");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.setVersion(17);
        old.close();
        Host.install(app, "com.example.notes", "Notes");
        Host.serve(app);

        assertNotNull(Host.service(CoordinatorService.class).mDatabaseHelper.getSyncGroupStore().findRow("com.example.notes"));
    }

    /** The database of the version before, 42, gets the file-explorer flag that registering a group sets. */
    @Test
    public void upgradeFrom42AddsTheFileExplorerFlag() throws Exception {
        Application app = Host.start();
        Host.install(app, "com.example.notes", "Notes");
        Host.serve(app);
        DatabaseHelper helper = Host.service(CoordinatorService.class).mDatabaseHelper;
        SQLiteDatabase db = helper.getWritableDatabase();
        // Dropping both columns and setting version 42 imitates the earlier schema. Closing the
        // helper makes the next use reopen the file and upgrade it.
        db.execSQL("ALTER TABLE SyncGroup DROP COLUMN NotifyOnSyncCompleted");
        db.execSQL("ALTER TABLE SyncGroup DROP COLUMN ShowInFileExplorer");
        db.setVersion(42);
        helper.close();

        // There is no assertion: the test passes as long as this write succeeds on the upgraded
        // table.
        helper.getSyncGroupStore().setShowInFileExplorer("com.example.notes", true);
    }
}
