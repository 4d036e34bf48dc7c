/*
 * Runs one sync pass with SyncWorker right after the server expires all sessions, without starting
 * the app's services. The outcome is read through a new UploaderHandler, whose injected fields are
 * the app graph's singletons: a full data delete must be requested and the sync manager paused.
 */
package com.bratano.app.serversync;

import static org.junit.Assert.assertTrue;

import com.bratano.standin.SyncServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The app's server calls, through its own HTTP client and handlers (a sync pass as SyncWorker
 * runs it), against the stand-in sync server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SyncServerTest {

    @Test
    public void anExpiredTokenEndsTheSyncWithAFullDataDelete() throws Exception {
        SyncServer server = new SyncServer();
        try {
            SignedInDevice phone = SignedInDevice.signIn(server.start());
            // Expiring after sign-in makes the token got during sign-in invalid for the pass.
            server.expireSessions();

            new SyncWorker(phone.app, Collections.singleton(1L)).run(); // one pass, as the sync thread runs it

            // The app graph's singletons, as a handler gets them injected.
            UploaderHandler singletons = new UploaderHandler(new SyncClientConfig(phone.app, null));
            assertTrue(singletons.mDataDeleter.isDeleteRequested());
            assertTrue(singletons.mSyncManager.isPaused());
        } finally {
            server.stop();
        }
    }
}
