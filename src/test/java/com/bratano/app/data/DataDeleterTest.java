/*
 * Checks how the app reacts when the SyncServer orders DROP_SYNC_META or FORCE_LOGOUT during a
 * sync. setUp points the app at a freshly started server through a system property, signs up,
 * starts the services, listens for the completion broadcast and plants a marker file under the
 * sync directory. Each test then stores some SyncPrefs flags, orders a command, requests a sync
 * and waits in await. It checks the marker file, the flags and the account state. tearDown stops
 * the server and clears the property, so every test builds its own.
 */
package com.bratano.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.bratano.SyncCommand;
import com.bratano.app.Host;
import com.bratano.app.deathstar.tutorial.Onboarding;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.standin.SyncServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J9: the server orders a reset; the app deletes its sync data and carries on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DataDeleterTest {
    private SyncServer server;
    private Application app;
    /**
     * Holds the action of each completion broadcast; a thread-safe list, so the receiver's adds do
     * not clash with the reads in await's condition.
     */
    private final List<String> completed = new CopyOnWriteArrayList<>();
    private File syncFile;

    @Before
    public void setUp() throws Exception {
        server = new SyncServer();
        // Set before Host.start, so the app started on the next line can pick up this server's
        // address.
        System.setProperty("bratano.server.url", server.start());
        app = Host.start();
        Host.wifiOn(app);
        Onboarding.signUp(app, "user@example.com", "s3cret");
        Host.serve(app);
        // Registered on the local broadcast manager for the completion action only; each action
        // received lands in completed, which await checks.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent.getAction());
            }
        }, new IntentFilter("action_data_deletion_completed"));
        // Both tests tell that the sync data was deleted by this file's disappearance.
        // createNewFile is asserted true, so a file already present makes setUp fail instead of
        // hiding a deletion.
        syncFile = new File(app.getFilesDir(), "sync/x");
        syncFile.getParentFile().mkdirs();
        assertTrue(syncFile.createNewFile());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("bratano.server.url");
    }

    @Test
    public void serverOrderedResetDropsTheSyncDataButKeepsTheAccount() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before the sync runs; isFirstSync
        // starts false so that a later true proves the reset rewrote it.
        prefs.edit().putBoolean("isFirstSync", false).putBoolean("CloudifyingNotificationPref", true).commit();

        server.order(SyncCommand.DROP_SYNC_META);
        ServiceBroadcasts.sendSyncRequest(app, null, null);
        await();

        assertFalse(syncFile.exists());
        // The reset flips isFirstSync back to true but keeps the notification preference and the
        // unlocked account.
        assertTrue(prefs.getBoolean("isFirstSync", false));
        assertTrue(prefs.getBoolean("CloudifyingNotificationPref", false));
        assertEquals(AccountSyncState.ACCOUNT_UNLOCKED, new UserDetailsStore(app).getAccountState());
    }

    @Test
    public void serverOrderedLogoutDeletesEverything() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("CloudifyingNotificationPref", true).commit();

        server.order(SyncCommand.FORCE_LOGOUT);
        ServiceBroadcasts.sendSyncRequest(app, null, null);
        await();

        assertFalse(syncFile.exists());
        // The default passed is true, so this passes only if false is actually stored; unlike the
        // reset, the logout also returns the account to INIT.
        assertFalse(prefs.getBoolean("CloudifyingNotificationPref", true));
        assertEquals(AccountSyncState.INIT, new UserDetailsStore(app).getAccountState());
    }

    /**
     * Passes Host.await a condition that holds once any completion broadcast has arrived, then
     * calls Host.idle so the assertions run after it.
     */
    private void await() throws InterruptedException {
        Host.await(() -> !completed.isEmpty());
        Host.idle();
    }
}
