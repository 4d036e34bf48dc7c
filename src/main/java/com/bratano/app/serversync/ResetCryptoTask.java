/*
 * Clears the booter's encryption key, stored auth token, linked device count and pending bundle on
 * a worker thread, then tells the listener on the main thread that it finished.
 */
package com.bratano.app.serversync;

import android.os.AsyncTask;

class ResetCryptoTask extends AsyncTask<Void, Void, Void> {

  final FirstStageBooter booter;
  final SyncDoneListener callback;

  ResetCryptoTask(FirstStageBooter booter, SyncDoneListener callback) {
    this.booter = booter;
    this.callback = callback;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return clearCredentials(params);
  }

  @Override
  protected void onPostExecute(Void v) {
    this.onCleared(v);
  }

  protected Void clearCredentials(Void... params) {
    this.booter.mCrypto.clearKey();
    this.booter.mUserDetailsStore.clearAuthToken();
    // Set to null rather than 0, so no count is left over.
    this.booter.linkedDeviceCount = null;
    this.booter.pendingBundle = null;
    return null;
  }

  protected void onCleared(Void v) {
    if (this.callback != null) {
      this.callback.onFinished();
    }
  }
}
