/*
 * Checks two notifications the app posts and what tapping each one does, with the app running
 * under Robolectric. The first test builds the database state a sync would leave and sends the
 * app-support-rules broadcast. It then fires the notification's content intent and checks the
 * started activity, the stored cloudify state and that the notification was removed. The second
 * test signs a device in against a local SyncServer and installs an app so the start-up scan backs
 * it up, then taps the notification that follows. Both tests keep the same order: post, tap, let
 * the app handle the pending intent, then inspect.
 */
package com.bratano.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bratano.DeviceInfo;
import com.bratano.app.Host;
import com.bratano.app.data.CloudifyState;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.deathstar.MainActivity;
import com.bratano.app.serversync.FirstSyncPref;
import com.bratano.app.serversync.SignedInDevice;
import com.bratano.standin.SyncServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J22: the app's notifications and what a tap on them does through NotificationHandlerService. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NotificationHandlerServiceTest {
    /**
     * Package of the fake installed app; the same name goes into the sync-group rows and the
     * broadcast, so all of them refer to one app.
     */
    private static final String PKG = "com.example.notes";

    @Test
    public void readyToBackUpTapOpensTheAppList() throws Exception {
        Application app = Host.start();
        Host.install(app, PKG, "Notes");
        Host.serve(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checks that notification 4 is not already showing, so the later assertNotNull proves the
        // broadcast posted it.
        assertNull(shadowOf(notifications).getNotification(4));

        // What a sync leaves on an account with two phones, after the first sync, when the server
        // starts to support an app it did not (DownloadHandler.applyAppSupportRules).
        DatabaseHelper db = new DatabaseHelper(app);
        // Two saved devices, with first sync marked done, give the account the comment above
        // describes.
        db.getDeviceStore().saveDevices(Arrays.asList(device("phone"), device("tablet")));
        new FirstSyncPref(app).setFirstSync(false);
        SyncGroupStore store = db.getSyncGroupStore();
        // Recording the app as unsupported and then as supported, in this order, leaves the store
        // with a change from not supported to supported.
        store.setSupportInfo(PKG, false, "1");
        store.setSupportInfo(PKG, true, "2");
        // A mutable ArrayList copy is passed rather than the fixed-size Arrays.asList view.
        ServiceBroadcasts.sendAppSupportRulesChanged(app, new ArrayList<>(Arrays.asList(PKG)));
        // The notification is read only after Host.idle(), once the broadcast has been handled.
        Host.idle();

        Notification ready = shadowOf(notifications).getNotification(4);
        assertNotNull(ready);
        // Sending the content intent stands in for the user's tap; Host.serve(app) follows so that
        // the app handles it before the checks.
        ready.contentIntent.send();
        Host.serve(app);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.bratano.app.OPEN_APPS", opened.getAction());
        // After the tap the row must be in READY_AND_NOTIFIED, and notification 4 must be gone.
        assertEquals(CloudifyState.READY_AND_NOTIFIED, store.findRow(PKG).cloudifyState);
        assertNull(shadowOf(notifications).getNotification(4));
    }

    @Test
    public void firstBackupsDoneTapOpensTheDashboard() throws Exception {
        SyncServer server = new SyncServer();
        try {
            // Signs a fresh device in against the local server; device.app is that device's
            // Application.
            SignedInDevice device = SignedInDevice.signIn(server.start());
            Application app = device.app;
            // Installs the app with one file whose content is "hello", giving the start-up scan
            // something to back up.
            device.install(PKG, 10050, "notes.txt", "hello");
            Host.serve(app);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The start-up scan backs the app up; its end is announced once.
            Host.await(() -> shadowOf(notifications).getNotification(3) != null);
            Notification finished = shadowOf(notifications).getNotification(3);
            assertNotNull(finished);
            // Clears activities started earlier, so the next started activity read below is the
            // one the tap starts.
            shadowOf(app).clearNextStartedActivities();

            finished.contentIntent.send();
            Host.serve(app);

            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // The tap must set CloudifyingNotificationPref in SyncPrefs and cancel notification 3.
            assertTrue(app.getSharedPreferences("SyncPrefs", 0).getBoolean("CloudifyingNotificationPref", false));
            assertNull(shadowOf(notifications).getNotification(3));
        } finally {
            // Stopping the server in finally means it is stopped even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Both the account id and the abstract device id are set to the given id, so two calls with
     * different ids give two distinct devices.
     */
    private static DeviceInfo device(String id) {
        return DeviceInfo.newBuilder().setAccountId(id).setAbstractDeviceId(id).build();
    }
}
