/*
 * Persists sync account details in the private SyncPrefs preferences: an auth token as Base64 of
 * its protobuf bytes, account name, type and sync state, a register user id and a client id. Every
 * accessor holds one lock. The auth token and client id are also cached in fields, so they must
 * change through this class for the cache to match storage.
 */
package com.bratano.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bratano.UserDetails;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.util.RandomUtils;

import java.util.Objects;

/**
 * Stores auth information for our syncservice.
 */
public class UserDetailsStore {

    /**
     * Guards the cached fields and every preference access; monitors are reentrant, so
     * resetClientId can call initClientId while holding it.
     */
    private final Object lock = new Object();
    private final SharedPreferences prefs;
    private String clientId;

    // In-memory cache of the auth token. It still gets saved to prefs.
    private UserDetails authToken;


    public UserDetailsStore(Context context) {
        this.prefs = context.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
        this.clientId = initClientId();
    }

    /**
     * Returns the cached token if set, otherwise parses and caches the stored one. A value that
     * fails Base64 decoding or protobuf parsing is removed and null returned, so it is not parsed
     * again.
     */
    public UserDetails getAuthToken() {
        synchronized (lock) {
            if (authToken != null) {
                return authToken;
            }
            String authToken = prefs.getString("AuthToken", null);
            if (authToken != null) {
                try {
                    byte[] data = Base64.decode(authToken, Base64.DEFAULT);
                    this.authToken = UserDetails.parseFrom(data);
                    return this.authToken;
                } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                    Log.e("Nextbit.UserDetailsStore", "Failed to parse auth token", e);
                    prefs.edit().remove("AuthToken").apply();
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Skips the write when the token equals the cached one. A null argument returns early only
     * while nothing is cached, since it is serialized with toByteArray; clearAuthToken removes the
     * token.
     */
    public void setAuthToken(UserDetails authToken) {
        synchronized (lock) {
            if (Objects.equals(authToken, this.authToken)) {
                return;
            }
            this.authToken = authToken;
            String encoded = Base64.encodeToString(authToken.toByteArray(), Base64.DEFAULT);
            prefs.edit().putString("AuthToken", encoded).apply();
        }
    }

    public void clearAuthToken() {
        synchronized (lock) {
            this.authToken = null;
            prefs.edit().remove("AuthToken").apply();
        }
    }

    /**
     * A null name or type removes that key rather than storing null, and both edits land in one
     * apply.
     */
    public void setAccount(String accountName, String accountType) {
        synchronized (lock) {
            SharedPreferences.Editor editor = prefs.edit();
            if (accountName == null) {
                editor.remove("AccountName");
            } else {
                editor.putString("AccountName", accountName);
            }
            if (accountType == null) {
                editor.remove("AccountType");
            } else {
                editor.putString("AccountType", accountType);
            }
            editor.apply();
        }
    }

    public String getAccountName() {
        synchronized (lock) {
            return prefs.getString("AccountName", null);
        }
    }

    public String getAccountType() {
        synchronized (lock) {
            return prefs.getString("AccountType", null);
        }
    }

    /**
     * Returns null when no state is stored or the stored text names no AccountSyncState constant;
     * bad text is logged but kept.
     */
    public AccountSyncState getAccountState() {
        synchronized (lock) {
            AccountSyncState accountState = null;

            if (prefs.contains("AccountState")) {
                String accountStateStr = prefs.getString("AccountState", null);
                try {
                    accountState = AccountSyncState.valueOf(accountStateStr);
                } catch (IllegalArgumentException e) {
                    Log.e("Nextbit.UserDetailsStore", "The account state '" + accountStateStr + "' stored in sharedpreferences is " +
                            "not valid.");
                }
            }
            return accountState;
        }
    }

    /**
     * getAccountState reads this back with valueOf, which succeeds only if toString gives the
     * constant's name.
     */
    public void setAccountState(AccountSyncState accountState) {
        synchronized (lock) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("AccountState", accountState.toString());
            editor.apply();
        }
    }

    public void setRegisterUserId(String registerUserId) {
        synchronized (lock) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("RegisterUserId", registerUserId);
            editor.apply();
        }
    }

    public void clearRegisterUserId() {
        synchronized (lock) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("RegisterUserId");
            editor.apply();
        }
    }

    public String getRegisterUserId() {
        synchronized (lock) {
            return prefs.getString("RegisterUserId", null);
        }
    }

    public String getClientId() {
        synchronized (lock) {
            return clientId;
        }
    }

    /**
     * Clears all stored preferences and generates a new client id
     */
    public void resetClientId() {
        // clear wipes every key, including the auth token, account data and ClientId; clientId is
        // nulled so initClientId makes and saves a new UUID instead of returning the old one.
        synchronized (lock) {
            prefs.edit().clear().apply();
            authToken = null;
            clientId = null;
            prefs.edit().remove("ClientId").apply();
            clientId = initClientId();
        }
    }

    /**
     * Uses the cached id, else the stored ClientId, else a new random UUID that is saved so later
     * runs reuse it.
     */
    private String initClientId() {
        synchronized (lock) {
            if (clientId == null) {
                clientId = prefs.getString("ClientId", null);
                if (clientId == null) {
                    clientId = RandomUtils.randomUuid();
                    prefs.edit().putString("ClientId", clientId).apply();
                }
            }
            return clientId;
        }
    }

}
