package com.bratano.app.serversync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bratano.standin.SyncServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J10: a local sync request runs a sync pass against the server and reports its completion under its id. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ServerSyncTest {
    private final SyncServer server = new SyncServer();
    private SignedInDevice device;

    @Before
    public void setUp() throws Exception {
        device = SignedInDevice.signIn(server.start()).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncRequestRunsAServerSyncAndCompletesUnderItsId() throws Exception {
        LocalBroadcastManager.getInstance(device.app).sendBroadcast(
                new Intent("action_sync_request").putExtra("extra_sync_id", "S1"));

        device.await(() -> device.broadcast("action_external_sync_complete", "extra_sync_id", "S1") != null);

        Intent serverDone = null;
        for (Intent intent : device.broadcasts) {
            if ("action_server_sync_complete".equals(intent.getAction())
                    && intent.getStringArrayListExtra("extra_sync_ids").contains("S1")) {
                serverDone = intent;
            }
        }
        assertNotNull(serverDone);
        // The pass listed the account's devices from the server: this phone, registered at sign-in.
        assertEquals(1, device.service.mDeviceManager.getDevices().length);
    }
}
