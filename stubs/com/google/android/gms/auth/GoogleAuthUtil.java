// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google Play services auth). Called
// members only, no network: getToken hands out a token for the account given.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || scope.isEmpty()) {
            throw new GoogleAuthException("BadScope");
        }
        // Made locally; Play services fetches a real OAuth token.
        return "google:" + accountName;
    }
}
