/*
 * Checked exception with a message form, for conditions that Crypto detects itself, and a cause
 * form that wraps a lower-level failure.
 */
package com.bratano.app.security;

/**
 * A failure of the crypto engine itself: a missing key or cipher suite, or a native cipher that
 * could not be set up. Checked, and kept apart from IOException and GeneralSecurityException,
 * which callers catch beside it.
 */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
