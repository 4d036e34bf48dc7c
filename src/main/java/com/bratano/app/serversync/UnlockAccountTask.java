/*
 * Unlocks the account's pending encrypted bundle with a passphrase off the main thread and hands
 * an UnlockResult to UnlockCallback on the main thread. A successful unlock stores the bundle's
 * key through the booter's crypto object and moves the sign-in state from ACCOUNT_LOCKED to
 * ACCOUNT_PENDING_UNLOCK. The checks run in a fixed order, so an account already pending unlock
 * succeeds at once without touching the bundle or passphrase.
 */
package com.bratano.app.serversync;

import android.os.AsyncTask;
import android.util.Log;

import com.bratano.app.sync.AccountSyncState;

/**
 * AsyncTask for unlocking the account.
 * 
 */
class UnlockAccountTask extends AsyncTask<Void, Void, UnlockResult> {
  final FirstStageBooter booter;
  private final String passphrase;
  private final UnlockCallback callback;

  UnlockAccountTask(FirstStageBooter booter, String passphrase, UnlockCallback callback) {
    this.booter = booter;
    this.passphrase = passphrase;
    this.callback = callback;
  }

  @Override
  protected UnlockResult doInBackground(Void... params) {
    return unlockAccount(params);
  }

  @Override
  protected void onPostExecute(UnlockResult unlockResult) {
    handleUnlockResult(unlockResult);
  }

  protected UnlockResult unlockAccount(Void... params) {
    UnlockResult unlockResult = null;
    if (this.booter.mSignInHandler.getAccountState() == AccountSyncState.ACCOUNT_PENDING_UNLOCK) {
      unlockResult = UnlockResult.SUCCESS;
    } else if (this.booter.pendingBundle == null) {
      Log.e("Nextbit.FirstStageBoot", "UnlockAccountAsyncTask found encryptedBundleConsumer to be null.");
      unlockResult = UnlockResult.UNKNOWN;
    } else if (!this.booter.pendingBundle.isEncrypted()) {
      Log.e("Nextbit.FirstStageBoot", "UnlockAccountAsyncTask found that encryptedBundleConsumer did not need passphrase");
      unlockResult = UnlockResult.UNKNOWN;
    } else if (passphrase == null) {
      Log.e("Nextbit.FirstStageBoot", "UnlockAccountAsyncTask cannot continue with a null passphrase.");
      unlockResult = UnlockResult.UNKNOWN;
    } else if (!this.booter.pendingBundle.unlock(passphrase)) {
      unlockResult = UnlockResult.PASSPHRASE_NEEDED;
    } else {
      // The key is stored before the state transition, so the transition only happens after
      // storeKey returns.
      byte key[] = this.booter.pendingBundle.getKey();
      this.booter.mCrypto.storeKey(key);
      this.booter.mSignInHandler.transitionState(AccountSyncState.ACCOUNT_LOCKED, AccountSyncState.ACCOUNT_PENDING_UNLOCK);
      unlockResult = UnlockResult.SUCCESS;
    }
    return unlockResult;
  }

  protected void handleUnlockResult(UnlockResult unlockResult) {
    // While booter.resetBegun is set, the result is dropped and onCancelled is sent instead.
    if (this.booter.resetBegun) {
      if (callback != null) {
        callback.onCancelled();
      }
    } else if (callback != null) {
      callback.onResult(unlockResult);
    }
  }
}
