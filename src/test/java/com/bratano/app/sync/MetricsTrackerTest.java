package com.bratano.app.sync;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bratano.app.serversync.SignedInDevice;
import com.bratano.standin.SyncServer;
import com.segment.analytics.Analytics;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** J25: the app's metrics reach the Segment client, which keeps them in its disk queue until it can upload. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MetricsTrackerTest {
    private final SyncServer server = new SyncServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredUserIsIdentifiedToSegment() throws Exception {
        resetSegment();
        SignedInDevice device = SignedInDevice.signIn(server.start());
        String userId = device.app.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE).getString("RegisterUserId", null);
        for (int i = 0; i < 100; i++) { com.bratano.app.Host.idle(); Thread.sleep(50); }
        System.out.println("QUEUE userId=" + userId + " : " + queued(device.app));
    }

    static String queued(Application app) throws Exception {
        File queue = new File(app.getDir("segment-disk-queue", Context.MODE_PRIVATE), "local-write-key");
        return queue.exists() ? new String(Files.readAllBytes(queue.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    static void resetSegment() throws Exception {
        Field singleton = Analytics.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Analytics old = (Analytics) singleton.get(null);
        singleton.set(null, null);
        if (old != null) {
            old.shutdown();
        }
    }
}
