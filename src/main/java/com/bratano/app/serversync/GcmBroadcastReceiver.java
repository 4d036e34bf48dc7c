package com.bratano.app.serversync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.bratano.app.service.AppCastService;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a
 * partial wake lock for your app. It passes off the work of processing the GCM message
 * to an {@code IntentService}, while ensuring that the device does not go back to sleep
 * in the transition. The {@code IntentService} calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} when it is ready to release
 * the wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Both services are started before the wakeful start so they are up when the message is
     * processed. Starting a service that is already running only delivers another intent to it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Make sure the coordinator and app cast services are running.
        context.startService(new Intent(context, CoordinatorService.class));
        context.startService(new Intent(context, AppCastService.class));

        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent.setComponent(comp));
    }
}
