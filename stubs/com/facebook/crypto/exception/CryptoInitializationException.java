// Stand-in for com.facebook.crypto.exception.CryptoInitializationException from Facebook Conceal 1.0.1
// (the real library ships native code only for Android devices, so it cannot load here).
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {
    public CryptoInitializationException(Throwable cause) {
        super(cause);
    }
}
