/*
 * Runs the encryption step of first-stage boot on a worker thread: it waits for another task's
 * linked-device count, fetches the encryption bundle and cipher suite through the booter, and,
 * when the count and suite allow, has the booter apply them. The resulting EncryptionState reaches
 * the BootCallback on the main thread, unless the booter's reset has begun, in which case the
 * callback only hears a cancellation.
 */
package com.bratano.app.serversync;

import android.os.AsyncTask;
import android.util.Pair;

import com.bratano.CipherSuite;
import com.bratano.app.security.BundleFormatException;
import com.bratano.app.security.EncryptedBundle;
import com.bratano.rpc.RpcException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

class EncryptionSetupTask extends AsyncTask<Void, Void, EncryptionState> {
  final FirstStageBooter booter;
  /**
   * Set in computeStatus from fetchEncryptionSettings; it stays null if that call throws.
   */
  Pair<EncryptedBundle, CipherSuite> cipherSettings;
  /**
   * Its result must be an Integer, because computeStatus casts it; the worker thread blocks on
   * get() until this task completes.
   */
  final AsyncTask task;
  final BootCallback callback;

  EncryptionSetupTask(FirstStageBooter booter, AsyncTask task, BootCallback callback) {
    this.booter = booter;
    this.task = task;
    this.callback = callback;
  }

  @Override
  protected EncryptionState doInBackground(Void... arguments) {
    return computeStatus(arguments);
  }

  @Override
  protected void onPostExecute(EncryptionState status) {
    this.onStatusResult(status);
  }

  protected EncryptionState computeStatus(Void... arguments) {
    try {
      // A cancelled, failed or interrupted wait skips this assignment and yields UNKNOWN before
      // any settings are fetched.
      this.booter.linkedDeviceCount = (Integer) this.task.get();
      String loggingMessage =
          "Total number of registered devices on this account: " + String.valueOf(this.booter.linkedDeviceCount);
    } catch(CancellationException | ExecutionException | InterruptedException ex) {
      return EncryptionState.UNKNOWN;
    }
    try {
      this.cipherSettings = this.booter.fetchEncryptionSettings();
    } catch (RpcException ex) {
      return EncryptionState.UNKNOWN;
    } catch (BundleFormatException ex) {
      // A bundle that can't be parsed asks for an update, while an RPC failure just gives UNKNOWN.
      return EncryptionState.UNKNOWN_ENCRYPTION_SETTING_UPDATE_NEEDED;
    }
    // Settings are applied only when the linked device count is at least 0 and settings were
    // fetched.
    // For example, a version of -1 gives UNKNOWN, and a version of 0 with UNKNOWN_CIPHER_SUITE
    // asks for an update without applying anything.
    return (this.booter.linkedDeviceCount != null && this.booter.linkedDeviceCount >= 0
        && this.cipherSettings != null) ?
        (this.cipherSettings.second == CipherSuite.UNKNOWN_CIPHER_SUITE ?
            EncryptionState.UNKNOWN_ENCRYPTION_SETTING_UPDATE_NEEDED :
            this.booter.applyEncryptionState(this.cipherSettings.first, this.cipherSettings.second))
        : EncryptionState.UNKNOWN;
  }

  protected void onStatusResult(EncryptionState status) {
    // Checked on the main thread after the work ends, so a reset that began meanwhile still
    // suppresses the status.
    if (this.booter.resetBegun) {
      if (this.callback != null) {
        this.callback.onBootCancelled();
      }
      return;
    }
    EncryptionState rootStatus = EncryptionState.UNKNOWN;
    // Call the callback with the results
    if (this.callback != null) {
      if (status == EncryptionState.UNKNOWN_ENCRYPTION_SETTING_UPDATE_NEEDED) {
        this.callback.onEncryptionUpdateNeeded();
      } else {
        this.callback.onEncryptionStatus(status);
      }
    }
  }
}
