/*
 * Gives tests a way to reset the Segment client's process-wide singleton by reflection and to read
 * its disk queue file.
 */
package com.bratano.app.sync;

import android.content.Context;

import com.segment.analytics.Analytics;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The Segment client's disk queue, where the real client keeps each event until it can upload it
 * (offline here, so they stay). The client is a process-wide singleton: a new process starts
 * without one, while in this JVM the previous test's client (bound to that test's app) outlives it.
 */
public final class SegmentQueue {
    private SegmentQueue() {
    }

    /** Drops the previous test's client, so that the app creates its own; call before Host.start(). */
    public static void reset() throws Exception {
        // Reads the private static singleton field by reflection; get and set take null as the
        // target because the field is static.
        Field singleton = Analytics.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Analytics old = (Analytics) singleton.get(null);
        // The field is cleared before the old client is shut down, so nothing that reaches the
        // singleton in between gets the old client; shutdown runs only when a client existed.
        singleton.set(null, null);
        if (old != null) {
            old.shutdown();
        }
    }

    /** The queued events as text (the app's write key names the queue file). */
    public static String read(Context app) {
        // The queue file sits in the app's private segment-disk-queue directory and is named after
        // the write key.
        File queue = new File(app.getDir("segment-disk-queue", Context.MODE_PRIVATE), "local-write-key");
        try {
            // A missing file reads as an empty string, so callers can search the text before any
            // event is queued; read errors are rethrown unchecked.
            return queue.exists() ? new String(Files.readAllBytes(queue.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
