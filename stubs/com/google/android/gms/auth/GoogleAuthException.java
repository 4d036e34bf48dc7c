// Stand-in for com.google.android.gms.auth.GoogleAuthException (Google Play services auth).
// Play services needs a real Google account service at run time, so the app builds against this.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
