/*
 * Gives each test a new server and a signed-in, started device: the @Before resets SegmentQueue so
 * events from earlier tests do not show up, signs in against the server's URL and starts the
 * services; the @After stops the server.
 */
package com.bratano.app.serversync;

import com.bratano.app.sync.SegmentQueue;
import com.bratano.standin.SyncServer;

import org.junit.After;
import org.junit.Before;

/**
 * A test on a phone that signed in against a new stand-in sync server, with the app's services
 * started (and its own Segment client); the server stops after each test.
 */
public abstract class SignedInTest {
    protected final SyncServer server = new SyncServer();
    protected SignedInDevice device;

    @Before
    public void signIn() throws Exception {
        SegmentQueue.reset();
        device = SignedInDevice.signIn(server.start()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
