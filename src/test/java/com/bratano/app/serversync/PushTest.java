/*
 * Checks both directions of push on a device signed in by SignedInTest. A GCM receive broadcast to
 * the app's manifest receiver must lead to a local action_sync_request carrying a sync id, and the
 * sync must then complete under that same id. Separately, registering with GCM must end with the
 * returned id stored in SyncPrefs.
 */
package com.bratano.app.serversync;

import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.bratano.app.Host;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J17: a sync hands the device's GCM id to the server, and a push message from it makes the app sync. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushTest extends SignedInTest {

    @Test
    public void pushMessageRequestsASync() throws Exception {
        // Collects the sync id of every local sync request the push causes; a copy-on-write list
        // lets the await loop read it while the receiver adds.
        List<String> requests = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(device.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests.add(intent.getStringExtra("extra_sync_id"));
            }
        }, new IntentFilter("action_sync_request"));

        // GCM hands the server's message to the app's manifest receiver.
        device.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(device.app.getPackageName()).putExtra("from", "sync").putExtra("collapse_key", "sync"));
        // Host.idle delivers the broadcast; Host.serve then runs the services the receiver
        // started.
        Host.idle();
        Host.serve(device.app);

        device.await(() -> !requests.isEmpty());
        String syncId = requests.get(0);
        // The id is made by the app, so only its presence is checked before it is used to find the
        // matching completion.
        assertNotNull(syncId);
        device.await(() -> device.broadcast("action_external_sync_complete", "extra_sync_id", syncId) != null);
    }

    @Test
    public void syncHandsTheGcmIdToTheServer() throws Exception {
        // The id register returns is the value the await below expects in SyncPrefs under
        // GcmRegId.
        String gcmId = GoogleCloudMessaging.getInstance(device.app).register("YOUR_GCM_SENDER_ID");
        // The id is kept only once the server has taken it.
        device.await(() -> gcmId.equals(device.app.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE).getString("GcmRegId", "")));
    }
}
