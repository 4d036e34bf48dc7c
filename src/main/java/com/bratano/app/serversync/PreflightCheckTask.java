package com.bratano.app.serversync;

import android.os.AsyncTask;
import android.util.Log;

import com.bratano.PreflightCheckResponse;
import com.bratano.PreflightResult;
import com.bratano.app.deathstar.AppException;

/**
 * Runs the preflight call off the main thread and reports the result to the callback.
 */
class PreflightCheckTask extends AsyncTask<Void, Void, PreflightResult>
{
  final FirstStageBooter booter;
  final BootCallback callback;

  PreflightCheckTask(FirstStageBooter booter, BootCallback callback) {
    this.booter = booter;
    this.callback = callback;
  }

  @Override
  protected PreflightResult doInBackground(Void... params) {
    return this.loadPreflightInfo(params);
  }

  @Override
  protected void onPostExecute(PreflightResult result) {
    this.onPreflightResult(result);
  }

  /**
   * A failed preflight is logged and yields null instead of throwing.
   */
  protected PreflightResult loadPreflightInfo(Void... params) {
    PreflightResult preflight = null;
    try {
      PreflightCheckResponse response = this.booter.authorizationHandler.preflightCheck();
      preflight = response == null ? null : response.getResult();
    } catch (AppException aex) {
      Log.i("Acme.FirstStageBoot", "Could not perform preflight check", aex);
    }
    return preflight;
  }

  /**
   * A booter whose reset has begun cancels first. A null result reports null devices, and a
   * non-empty device list is reported as it is. Only an empty list starts account setup. The
   * callback may be null.
   */
  protected void onPreflightResult(PreflightResult result) {
    if (this.booter.resetBegun) {
      if (this.callback != null) {
        this.callback.onBootCancelled();
      }
      return;
    }

    if (result == null) {
      if (this.callback != null) {
        this.callback.onDevicesLoaded(null);
      }
      return;
    }

    if(!result.getDevicesList().isEmpty()) {
      if (this.callback != null) {
        this.callback.onDevicesLoaded(result.getDevicesList());
      }
    } else {
      this.booter.initAccount(this.callback);
    }
  }
}
