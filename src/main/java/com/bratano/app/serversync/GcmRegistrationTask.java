/*
 * Obtains a GCM registration id in the background when the handler has none stored, registers the
 * device with it, and stores the id only after that registration reports success. An id already
 * stored means no new id is requested. IOException and AppException are logged and the task ends
 * with no result.
 */
package com.bratano.app.serversync;

import android.os.AsyncTask;
import android.util.Log;

import com.bratano.app.deathstar.AppException;

import java.io.IOException;

class GcmRegistrationTask extends AsyncTask<Void, Void, Void> {
  final GcmRegistrationHandler handler;
  
  GcmRegistrationTask(GcmRegistrationHandler handler) {
    this.handler = handler;
  }
  @Override
  protected Void doInBackground(Void... params) {
    return registerGcm(params);
  }
  
  protected Void registerGcm(Void... params) {
    try {
      String regId = handler.getGcmRegId(); 
      if (regId == null || regId.isEmpty()) {
        // Request a new gcm reg id.
        regId = handler.gcmClient.register("YOUR_GCM_SENDER_ID");
        if (handler.registerDevice(regId)) {
          handler.setGcmRegId(regId);
        }
      }
    } catch(IOException e) {
      Log.i("Nextbit.GcmRegistrationHandler", "IOException while getting gcm reg id");
    } catch (AppException e) {
      Log.i("Nextbit.GcmRegistrationHandler", "Got SyncCancelException");
    }
    return null;
  }
}
