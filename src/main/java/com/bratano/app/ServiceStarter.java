/*
 * Starts CoordinatorService and then AppCastService whenever a broadcast arrives, whatever the
 * intent's action.
 */
package com.bratano.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratano.app.serversync.CoordinatorService;
import com.bratano.app.service.AppCastService;

public class ServiceStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String message = "Got intent for : " + action;
        // Both services are started on every broadcast; if a service is already running, Android
        // delivers the new start to that instance instead of creating a second one.
        Intent serviceIntent = new Intent(context, CoordinatorService.class);
        context.startService(serviceIntent);

        Intent appCastServiceIntent = new Intent(context, AppCastService.class);
        context.startService(appCastServiceIntent);

    }
}
