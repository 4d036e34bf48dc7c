// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenralia.ambient.common.api.ApiCallback;
import com.zenralia.ambient.common.api.ApiClient;
import com.zenralia.ambient.common.api.ApiConnection;

import java.util.Collection;
import java.util.Collections;

/**
 * The auth API (reached as d.a; its obfuscated method names are kept, as the app calls them).
 * There is no core app and no network here: a token request hands out a token for the account
 * given, on the looper given.
 */
public class AuthApi {
    static final String SIGN_IN_ACTION = "com.zenralia.ambient.auth.SIGN_IN";

    /** Token request: account name, scope, extras, callback, looper the callback runs on. */
    public void a(ApiClient client, final String accountName, final String scope, Bundle extras,
            final b_2 callback, Looper looper) {
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (accountName == null || accountName.isEmpty()) {
                    callback.onAuthError("No account");
                } else {
                    callback.onCyanogenTokenReceived(new a_2("cyanogen:" + accountName));
                }
            }
        });
    }

    /** The core app's sign-in screen; its result carries the "AuthToken" extra. */
    public Intent a() {
        return new Intent(SIGN_IN_ACTION).setPackage("com.zenralia.ambient.core");
    }

    /** The connection behind d.b: a client is connected at once, nothing to bind. */
    static final class Connection extends ApiConnection {
        @Override
        public void connectClient(ApiClient client, ApiCallback callback) {
            client.onApiConnected(this);
        }

        @Override
        public Collection<String> getApiNames() {
            return Collections.singleton("auth");
        }
    }
}
