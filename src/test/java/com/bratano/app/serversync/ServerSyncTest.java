/*
 * Sends one local action_sync_request with the id S1 and checks the two completions that
 * SignedInDevice records: the external one carrying extra_sync_id S1, and a server one whose
 * extra_sync_ids list contains S1. It also checks that the pass fetched the account's device list.
 */
package com.bratano.app.serversync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;


import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J10: a local sync request runs a sync pass against the server and reports its completion under its id. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ServerSyncTest extends SignedInTest {

    @Test
    public void syncRequestRunsAServerSyncAndCompletesUnderItsId() throws Exception {
        LocalBroadcastManager.getInstance(device.app).sendBroadcast(
                new Intent("action_sync_request").putExtra("extra_sync_id", "S1"));

        // The external completion is awaited first; the server completion is then only searched
        // for among the recorded broadcasts, so it must have arrived by then.
        device.await(() -> device.broadcast("action_external_sync_complete", "extra_sync_id", "S1") != null);

        Intent serverDone = null;
        for (Intent intent : device.broadcasts) {
            // A list is checked because one server pass can complete several requested ids.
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
