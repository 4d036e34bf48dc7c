/*
 * Registers the user with the given auth token and type off the main thread, then reports the
 * outcome through RegisterCallback on the main thread. doInBackground clears the stored auth
 * token, calls the booter's authorization handler, and on SUCCESS moves the sign-in state from
 * IDENTITY_CHOSEN to AUTHENTICATED. handleRegisterResult then picks a single result method from
 * the outcome.
 */
package com.bratano.app.serversync;

import android.os.AsyncTask;
import android.util.Log;

import com.bratano.AuthType;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.sync.AccountSyncState;

/**
 * Registers the user by its auth token in the background, then maps the result onto
 * RegisterCallback on the main thread.
 */
class RegisterUserTask extends AsyncTask<Void, Void, RegisterResult> {
  final FirstStageBooter booter;
  private final String authToken;
  private final AuthType authType;
  private final RegisterCallback callback;

  RegisterUserTask(FirstStageBooter booter, String authToken, AuthType authType, RegisterCallback callback) {
    this.booter = booter;
    this.authToken = authToken;
    this.authType = authType;
    this.callback = callback;
  }

  @Override
  protected RegisterResult doInBackground(Void... params) {
    RegisterResult regResult = null;
    // The stored token is cleared before the call, so it stays cleared even when registration
    // fails or throws.
    booter.mUserDetailsStore.clearAuthToken();
    try {
      regResult = booter.authorizationHandler.registerUser(authToken, authType);
      switch(regResult) {
        case SUCCESS:
          booter.mSignInHandler.transitionState(AccountSyncState.IDENTITY_CHOSEN, AccountSyncState.AUTHENTICATED);
          break;

        default:
          Log.e("Nextbit.FirstStageBoot", "RegisterUser RPC failed with result=" + regResult);
          break;
      }
    } catch (AppException e) {
      // An AppException leaves regResult null, which handleRegisterResult treats as UNKNOWN and
      // reports as onRetryLater.
      Log.i("Nextbit.FirstStageBoot", "Got SyncCancelException", e);
    }

    return regResult;
  }

  @Override
  protected void onPostExecute(RegisterResult regResult) {
    handleRegisterResult(regResult);
  }

  protected void handleRegisterResult(RegisterResult regResult) {
    // onDismissProgress is sent only while booter.resetBegun is set. A result callback still
    // follows.
    if ((this.booter.resetBegun) && (this.callback != null)) {
      this.callback.onDismissProgress();
    }

    if (this.callback != null) {
      // a cancelled request leaves no result
      switch (regResult == null ? RegisterResult.UNKNOWN : regResult) {
      case SUCCESS:
        this.callback.onRegistered(true);
        return;
      case NOT_AUTHORIZED:
        this.callback.onNotAuthorized();
        return;
      case FAILURE_AUTO_RETRY:
        this.callback.onRetryLater();
        return;
      case AUTH_TOKEN_FIXUP_REQUIRED:
        this.callback.onTokenFixupRequired();
        return;
      case CLIENT_UPDATE_REQUIRED:
        this.callback.onClientUpdateRequired();
        return;
      // UNKNOWN, including a null result, lands here, so a non-null callback always receives one
      // result method.
      default:
        this.callback.onRetryLater();
      }
    }
  }
}
