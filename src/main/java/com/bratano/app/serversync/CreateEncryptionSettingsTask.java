/*
 * Runs the first-boot encryption setup off the main thread. It encodes a password bundle from the
 * secret, stores it through the booter's account encryption handler, fetches the settings back and
 * lets the booter apply them, turning each failure into an EncryptionState. onPostExecute then
 * reports that state on the main thread unless the booter has begun a reset. The booter's fields
 * are therefore read from both threads.
 */
package com.bratano.app.serversync;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.bratano.CipherSuite;
import com.bratano.app.security.BundleFormatException;
import com.bratano.app.security.EncryptedBundle;
import com.bratano.app.security.PasswordBundle;
import com.bratano.rpc.RpcException;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * AsyncTask for checking the encryption state
 * 
 */
class CreateEncryptionSettingsTask extends AsyncTask<Void, Void, EncryptionState> {
  final FirstStageBooter booter;
  /**
   * Null means there is no passphrase, and the stored bundle then marks the account as
   * unencrypted.
   */
  private final String secret;
  private final String keyAlias;
  /**
   * May be null, in which case every report is dropped.
   */
  private final BootCallback callback;

  CreateEncryptionSettingsTask(FirstStageBooter booter, String secret, String keyAlias, BootCallback callback) {
    this.booter = booter;
    this.secret = secret;
    this.keyAlias = keyAlias;
    this.callback = callback;
  }

  @Override
  protected EncryptionState doInBackground(Void... params) {
    return loadEncryptionSettings(params);
  }

  @Override
  protected void onPostExecute(EncryptionState encryptionState) {
    // AsyncTask calls onPostExecute on the main thread, so the callback methods run there.
    handleEncryptionResult(encryptionState);
  }

  /**
   * Encodes a password bundle and stores it with the account encryption
   * handler. Returns false if it cannot be created or stored.
   */
  private boolean storeEncryptedBundle() {
    // A null secret builds the bundle with the no-argument constructor.
    PasswordBundle passwordBundle = null;
    if (secret != null) {
      passwordBundle = new PasswordBundle(secret);
    } else {
      passwordBundle = new PasswordBundle();
    }
    String bundleString = null;
    try {
      // An exception leaves bundleString null, and the check below turns that into a false return.
      bundleString = passwordBundle.encode();
    } catch (IOException | GeneralSecurityException e) {
      Log.e("Nextbit.FirstStageBoot", "Unable to generate encryptedBundle", e);
    }

    if (bundleString != null) {
      // The encoded bundle is stored with AES_GCM_NOPADDING under keyAlias.
      if (!booter.accountEncryptionHandler.putEncryptionSettings(bundleString, CipherSuite.AES_GCM_NOPADDING, keyAlias)) {
        Log.e("Nextbit.FirstStageBoot", "Unable to set the encryptedBundle. Failing.");
        return false;
      }
    } else {
      Log.e("Nextbit.FirstStageBoot", "Unable to create encryptedBundle. Failing.");
      return false;
    }

    return true;
  }

  /**
   * Order matters: the bundle is stored first. If storing fails, the fetch is skipped and UNKNOWN
   * is returned.
   */
  protected EncryptionState loadEncryptionSettings(Void... params) {
    Pair<EncryptedBundle, CipherSuite> pair = null;
    if (storeEncryptedBundle()) {
      try {
        pair = booter.fetchEncryptionSettings();
      } catch (RpcException e) {
        // the settings could not be fetched; pair stays null
      } catch (BundleFormatException e) {
        // A malformed bundle means the settings need an update, not that they are unknown.
        return EncryptionState.UNKNOWN_ENCRYPTION_SETTING_UPDATE_NEEDED;
      }
    }
    // The pair is null here when storing failed or the fetch threw RpcException.
    if (pair == null) {
      return EncryptionState.UNKNOWN;
    } else if (pair.second == CipherSuite.UNKNOWN_CIPHER_SUITE) {
      return EncryptionState.UNKNOWN_ENCRYPTION_SETTING_UPDATE_NEEDED;
    } else {
      // The fetched settings are applied with the secret only on this path.
      return booter.applyUnlockedSettings(secret, pair.first, pair.second);
    }
  }

  protected void handleEncryptionResult(EncryptionState encryptionState) {
    // While booter.resetBegun is set, the state is dropped and only onBootCancelled is sent.
    if (booter.resetBegun) {
      if (callback != null) {
        callback.onBootCancelled();
      }
    } else {
      EncryptionState returnedEncryptionState = EncryptionState.UNKNOWN;

      if (callback != null) {
        // Every other state, including UNKNOWN, goes to onEncryptionStatus.
        if (encryptionState == EncryptionState.UNKNOWN_ENCRYPTION_SETTING_UPDATE_NEEDED) {
          callback.onEncryptionUpdateNeeded();
        } else {
          callback.onEncryptionStatus(encryptionState);
        }
      }
    }
  }
}
