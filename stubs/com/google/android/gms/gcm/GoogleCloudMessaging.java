// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services GCM), which
// Maven Central does not serve. Called members only. It delivers no messages by itself and has no
// network: register() hands out a registration id made on this device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Context context;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /** As in Play services: null for intents that are not GCM receives, "gcm" when no type is given. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : "gcm";
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (registrationId == null) {
            // Made on the device and kept for this instance; Play services gets the id from GCM
            // servers.
            registrationId = context.getPackageName() + ":" + UUID.randomUUID();
        }
        return registrationId;
    }
}
