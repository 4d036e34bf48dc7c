/*
 * Turns a local "action_appcast" broadcast into a pending cast: it captures the package's local
 * version, stores the request under a fresh random sync id and asks for a sync. When
 * "action_external_sync_complete" later arrives with that id, it casts to the requested device, or
 * reports result 1 if no device was named. Ids it did not create are ignored, and each entry is
 * removed once handled.
 */
package com.bratano.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratano.app.agreements.PackageUtils;

import java.util.UUID;

class AppCastReceiver extends BroadcastReceiver {
    final AppCastService service;

    AppCastReceiver(final AppCastService service) {
        this.service = service;
    }

    public void onReceive(final Context context, final Intent intent) {
        if ("action_external_sync_complete".equals(intent.getAction())) {
            /* This app has finished a sync, cast the app as requested */
            final String syncId = intent.getStringExtra("extra_sync_id");
            // The containsKey check keeps sync ids created elsewhere, such as the one AcceptThread
            // makes, from reaching castApp.
            if (syncId != null && service.pendingCasts.containsKey(syncId)) {
                final AppCastRequest request = service.pendingCasts.get(syncId);
                if (request.getDeviceId() != null) {
                    service.castApp(request);
                } else {
                    service.showCastResult(1, request.getPackageName(),
                            null);
                }

                service.pendingCasts.remove(syncId);
            }
        } else if ("action_appcast".equals(intent.getAction())) { /* AppCast Request */
            final String packageName = intent.getStringExtra("extra_package_name");
            final String clientDeviceId = intent.getStringExtra("extra_device_id");

            final String description = "App casting to client " + "device id: " + clientDeviceId;
            final AppCastRequest request = new AppCastRequest(service,
                    packageName,
                    clientDeviceId,
                    PackageUtils.getVersionCode(context, packageName),
                    PackageUtils.getVersionName(context, packageName));

            // The random id is the only link between this request and the later completion
            // broadcast.
            final String syncId = UUID.randomUUID().toString();

            service.pendingCasts.put(syncId, request);

            ServiceBroadcasts.sendSyncRequest(service.getApplicationContext(), syncId, packageName);
        }
    }
}
