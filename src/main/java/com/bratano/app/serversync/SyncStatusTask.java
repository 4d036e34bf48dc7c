/*
 * Registers this device through the booter's login registration handler off the main thread and
 * reports the SyncResponse outcome to a SyncListener on the main thread. A begun reset overrides
 * any response with onCancelled; a missing response or result gives onFailure; otherwise the
 * result code selects success, preflight failure or failure. Only on SUCCESS does the task go on
 * to ask the booter's GCM registration handler to register the device if needed.
 */
package com.bratano.app.serversync;

import android.os.AsyncTask;
import android.util.Log;

import com.bratano.ResultCode;
import com.bratano.SyncResponse;
import com.bratano.app.deathstar.AppException;

class SyncStatusTask extends AsyncTask<Void, Void, SyncResponse> {
  final FirstStageBooter booter;
  private final SyncListener listener;

  SyncStatusTask(FirstStageBooter booter, SyncListener listener) {
    this.booter = booter;
    this.listener = listener;
  }

  @Override
  protected SyncResponse doInBackground(Void... params) {
    SyncResponse result = null;
    try {
      // An AppException skips the metrics call and leaves the response null, which later reports
      // onFailure unless a reset has begun.
      result = booter.loginRegistrationHandler.registerDevice();
      // This is tracked only when registerDevice() returns without throwing.
      booter.mMetricsTracker.trackDeviceRegistered();
    } catch (AppException e) {
      Log.i("Nextbit.FirstStageBoot", "Got SyncCancelException", e);
    }
    return result;
  }

  @Override
  protected void onPostExecute(SyncResponse syncResponse) {
    handleSyncResult(syncResponse);
  }

  /**
   * While booter.resetBegun is set, the response is ignored and onCancelled is reported instead.
   */
  protected void handleSyncResult(SyncResponse syncResponse) {
    if (booter.resetBegun) {
      if (this.listener != null) {
        this.listener.onCancelled();
      }
    } else if ((syncResponse == null) || (!syncResponse.hasResult())) {
      if (this.listener != null) {
        this.listener.onFailure();
      }
    } else {
      ResultCode result = syncResponse.getResult().getCode();
      switch (result) {
      case SUCCESS:
        if (this.listener != null)
          this.listener.onSuccess();
        booter.gcmRegistrationHandler.registerDeviceIfNeeded();
        break;
      case CHECK_PREFLIGHT_CONDITIONS:
        if (this.listener != null) {
          this.listener.onPreflightFailed(syncResponse.getPreflightFailuresList());
        }
        break;
      default:
        if (this.listener != null)
          this.listener.onFailure();
        break;
      }
    }
  }
}
