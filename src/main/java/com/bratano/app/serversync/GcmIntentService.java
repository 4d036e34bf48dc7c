package com.bratano.app.serversync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bratano.app.service.ServiceBroadcasts;

import java.util.UUID;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds
 * a partial wake lock for this service while the service does its work. When
 * the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * IntentService uses this name for its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Reading the extras forces the Bundle to unparcel. An empty Bundle skips all handling,
        // but the wake lock below is still released.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Any message type that is not
             * handled here is ignored.
             */
            if ("send_error".equals(messageType)) {
                // Error and deleted-message types only build a string and never trigger a sync.
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append("Received error message: ");
                messageBuilder.append(extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append("Received message delete: ");
                messageBuilder.append(extras.toString());
            } else if ("gcm".equals(messageType)) {
                // If it's a regular GCM message, do some work.
                Log.i("Sprocket.GcmIntentService", "Received: " + extras.toString());

                // Request a sync under a fresh request id
                String requestId = UUID.randomUUID().toString();
                // Each push requests a sync under a new random id, so two pushes give two distinct
                // requests. Beyond logging, the message content is not used.
                ServiceBroadcasts.sendSyncRequest(getApplicationContext(), requestId, null);
            }
        }

        // Release the wake lock
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
