package com.bratano.app.serversync;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.bratano.AuthType;
import com.bratano.CipherSuite;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.security.BundleFormatException;
import com.bratano.app.security.Crypto;
import com.bratano.app.security.EncryptedBundle;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.SignInHandler;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;
import com.bratano.rpc.http.HttpServerEndpoint;

import javax.inject.Inject;

/**
 * Drives first-stage account setup. Each public entry point starts one AsyncTask and returns at
 * once, so results arrive only through the callback passed in.
 */
public class FirstStageBooter {
    private static final String TAG = "Sprocket.FirstStageBoot";

    // Handlers that the First Stage Booter owns
    AuthorizationHandler authorizationHandler;
    AccountEncryptionHandler accountEncryptionHandler;
    LoginRegistrationHandler loginRegistrationHandler;
    GcmRegistrationHandler gcmRegistrationHandler;

    // Classes that First Stage Booter injects
    @Inject Crypto mCrypto;
    @Inject DeviceManager mDeviceManager;
    @Inject MetricsTracker mMetricsTracker;
    @Inject SignInHandler mSignInHandler;
    @Inject UserDetailsStore mUserDetailsStore;

    // The syncing account
    private final Account account;
    private final ServerEndpoint serverEndpoint;
    // The application context
    private final Context appContext;

    // Encrypted bundle kept while waiting for the user's passphrase
    EncryptedBundle pendingBundle;
    // Linked device count; zero means a brand new account
    Integer linkedDeviceCount;
    // Set once resetCredentials has begun
    volatile boolean resetBegun;

    // Build up the endpoint, etc. & all handlers
    public FirstStageBooter(Context context, Account account) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
        this.appContext = context.getApplicationContext();
        this.account = account;
        serverEndpoint = new HttpServerEndpoint(SyncClientConfig.serverUrl());
        // Stays false until resetCredentials runs. It is volatile so a value set on one thread
        // is visible to the task threads.
        resetBegun = false;

        // Instantiate all handlers
        SyncClientConfig syncClientConfig = new SyncClientConfig(appContext, serverEndpoint);
        authorizationHandler = new AuthorizationHandler(syncClientConfig, account);
        accountEncryptionHandler = new AccountEncryptionHandler(syncClientConfig);
        loginRegistrationHandler = new LoginRegistrationHandler(syncClientConfig);
        gcmRegistrationHandler = new GcmRegistrationHandler(syncClientConfig);
    }

    public Account getAccount() {
        return account;
    }

    public void authorizeAccount(String authToken, AuthType authType, RegisterCallback callback) {
        new RegisterUserTask(this, authToken, authType, callback).execute();
    }

    public void checkAccountState(BootCallback callback) {
        new PreflightCheckTask(this, callback).execute();
    }

    public void resetCredentials(SyncDoneListener bootCallback) {
        resetBegun = true;
        new ResetCryptoTask(this, bootCallback).execute();
    }

    // Starts the device task first and hands it to the encryption setup task
    final void initAccount(BootCallback bootCallback) {
        // The device-count task is started first and handed to the setup task, which receives it
        // already executing. Swapping these two lines would break that.
        AsyncTask numLinkedDevices = new DeviceCountTask(this).execute();
        new EncryptionSetupTask(this, numLinkedDevices, bootCallback).execute();
    }

    // Based on an encrypted bundle
    private EncryptionState determineEncryptionState(EncryptedBundle encryptedBundle) {
        EncryptionState state;
        // Mapping: an encrypted bundle gives PASSPHRASE_NEEDED, and the bundle is kept for the
        // unlock. An unencrypted bundle gives PASSPHRASE_NOT_NEEDED. No bundle and version 0 gives
        // BRAND_NEW. No bundle with any other version gives PASSPHRASE_NOT_NEEDED.
        if (encryptedBundle != null) {
            // account is enabled for encryption
            if (encryptedBundle.isEncrypted()) {
                // and is locked, so we have to get a passphrase from the user
                state = EncryptionState.PASSPHRASE_NEEDED;
                // applyUnlockedSettings unlocks this field, not its own argument, so it relies on
                // this assignment made by its call here.
                this.pendingBundle = encryptedBundle;
            } else {
                state = EncryptionState.PASSPHRASE_NOT_NEEDED;
            }
        } else if (linkedDeviceCount == 0) {
            state = EncryptionState.BRAND_NEW;
        } else {
            // No bundle but a nonzero device count: setup goes on as if no passphrase is needed,
            // with only a warning logged.
            Log.w(TAG, "Detected qualifying case for NXTB-825.  Manual intervention required.");
            state = EncryptionState.PASSPHRASE_NOT_NEEDED;
        }
        return state;
    }

    /**
     * Moves sign-in state from AUTHENTICATED by encryption state. A locked account keeps the
     * server cipher suite for the later unlock, and an unencrypted one stores a null key.
     */
    EncryptionState applyEncryptionState(EncryptedBundle encryptedBundle, CipherSuite cipherSuite) {
        EncryptionState accountEncryptionState = determineEncryptionState(encryptedBundle);
        AccountSyncState oldAccountSyncState = AccountSyncState.AUTHENTICATED;
        AccountSyncState newAccountSyncState = AccountSyncState.UNKNOWN;

        switch (accountEncryptionState) {
            case BRAND_NEW:
                newAccountSyncState = AccountSyncState.ACCOUNT_INIT;
                break;
            case PASSPHRASE_NEEDED:
                newAccountSyncState = AccountSyncState.ACCOUNT_LOCKED;
                mCrypto.setCipherSuite(cipherSuite);
                break;
            case PASSPHRASE_NOT_NEEDED:
                newAccountSyncState = AccountSyncState.ACCOUNT_PENDING_UNLOCK;
                mCrypto.storeKey(null);
                break;
            // The new state stays UNKNOWN here and the transition below is still made.
            default:
                Log.e(TAG, "getAccountSettings cannot proceed. Unknown accountEncryptionState: " + accountEncryptionState);
                break;
        }

        // Runs for every outcome, including UNKNOWN from the default branch.
        mSignInHandler.transitionState(oldAccountSyncState, newAccountSyncState);

        return accountEncryptionState;
    }

    public void requestSettings(String passphrase, final UnlockCallback callback) {
        new UnlockAccountTask(this, passphrase, callback).execute();
    }

    public void setAccountSettings(String bundleString, String cipherSuiteFromServer, BootCallback bootCallback) {
        new CreateEncryptionSettingsTask(this, bundleString, cipherSuiteFromServer, bootCallback).execute();

    }

    public void syncWithCallback(SyncListener listener) {
        new SyncStatusTask(this, listener).execute();
    }

    /*
     * Fetches encryption settings from the server and returns them as a pair of
     * (encrypted bundle, cipher suite). The bundle can be null; a missing cipher suite
     * is chosen from the account type.
     */
    final Pair fetchEncryptionSettings() throws BundleFormatException, RpcException {
        // First holds the bundle and second the cipher suite. Both are null-checked below.
        Pair<com.google.protobuf.ByteString, CipherSuite> encryptionResponse;
        try {
            encryptionResponse = accountEncryptionHandler.getEncryptionSettings();
        } catch (AppException | RpcException e) {
            Log.e(TAG, "Could not retrieve encryption settings from server", e);
            // AppException is wrapped too, so callers only have to handle RpcException and
            // BundleFormatException.
            throw new RpcException("Failed to retrieve encryption settings from server", e);
        }

        // First, unpack encrypted bundle
        EncryptedBundle encryptedBundle = null;
        com.google.protobuf.ByteString bundleAsBytestring = encryptionResponse.first;
        // A missing bundle is passed on as null. determineEncryptionState then decides from
        // linkedDeviceCount.
        if(bundleAsBytestring != null) {
            String bundleAsString = bundleAsBytestring.toStringUtf8();
            try {
                encryptedBundle = new EncryptedBundle(bundleAsString);
            } catch (BundleFormatException e) {
                Log.e(TAG, "Unable to instantiate EncryptedBundleConsumer", e);
                throw e;
            }
        }

        // Checked after the fetch: if no account is selected by now, the settings are discarded as
        // a cancelled login.
        Account currentAccount = mSignInHandler.getSelectedAccount();
        if (currentAccount == null) {
            Log.w(TAG, "Login was cancelled.  currentAccount is null");
            throw new RpcException("Login was cancelled. Discarding encryption settings.");
        }

        CipherSuite cipherSuiteFromServer = encryptionResponse.second;
        if(cipherSuiteFromServer == null) {
            // No cipher suite in the response, so set it based on the account type.
            switch (currentAccount.type) {
                case "com.zenralia":
                    cipherSuiteFromServer = CipherSuite.AES_GCM_NOPADDING;
                    break;
                default:
                    cipherSuiteFromServer = CipherSuite.AES_CBC_PKCS5PADDING;
                    break;
            }
            Log.w(TAG, "cipherSuiteFromServer was not set.  Assuming " + cipherSuiteFromServer);
        }

        return Pair.create(encryptedBundle, cipherSuiteFromServer);
    }

    /**
     * Unlock path, starting from ACCOUNT_INIT. A correct passphrase stores the bundle key with the
     * server cipher suite. A wrong one leaves the account ACCOUNT_LOCKED and returns
     * PASSPHRASE_NEEDED, so the caller can ask again.
     */
    EncryptionState applyUnlockedSettings(String passphrase, EncryptedBundle bundle,
                                                  CipherSuite cipherSuiteFromServer) {
        EncryptionState accountEncryptState = determineEncryptionState(bundle);
        AccountSyncState oldAccountSyncState = AccountSyncState.ACCOUNT_INIT;
        AccountSyncState newAccountSyncState = AccountSyncState.UNKNOWN;

        switch (accountEncryptState) {
            case PASSPHRASE_NEEDED:
                if (pendingBundle.unlock(passphrase)) {
                    byte[] key = pendingBundle.getKey();
                    // use the from-server setting for the cipher suite
                    mCrypto.storeKey(key);
                    mCrypto.setCipherSuite(cipherSuiteFromServer);
                    newAccountSyncState = AccountSyncState.ACCOUNT_PENDING_UNLOCK;
                    // The returned state is rewritten so callers treat a just-unlocked account
                    // like one that never needed a passphrase.
                    accountEncryptState = EncryptionState.PASSPHRASE_NOT_NEEDED;
                } else {
                    // The passphrase did not unlock the bundle, so the account stays locked.
                    newAccountSyncState = AccountSyncState.ACCOUNT_LOCKED;
                }
                break;
            case PASSPHRASE_NOT_NEEDED:
                // No key is needed for this account.
                mCrypto.storeKey(null);
                // use the from-server setting for the cipher suite
                mCrypto.setCipherSuite(cipherSuiteFromServer);
                newAccountSyncState = AccountSyncState.ACCOUNT_PENDING_UNLOCK;
                break;
            // BRAND_NEW also lands here, so the new state stays UNKNOWN.
            default:
                Log.e(TAG, "setAndGetAccountSettings cannot proceed.  Invalid accountEncryptState: " +
                        accountEncryptState + ".  Mapping to UNKNOWN.");
                break;
        }
        mSignInHandler.transitionState(oldAccountSyncState, newAccountSyncState);

        return accountEncryptState;
    }

    /*
     * Marks the account as unlocked and broadcasts that it is no longer encrypted or locked.
     */
    public void markAccountUnlocked() {
        // Expects ACCOUNT_PENDING_UNLOCK, the state both apply methods leave on success. The
        // broadcast goes out after the transition.
        mSignInHandler.transitionState(AccountSyncState.ACCOUNT_PENDING_UNLOCK, AccountSyncState.ACCOUNT_UNLOCKED);
        ServiceBroadcasts.sendAccountNotEncryptedOrUnlocked(appContext);
    }
}
