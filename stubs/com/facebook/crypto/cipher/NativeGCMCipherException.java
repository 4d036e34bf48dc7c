// Stand-in for com.facebook.crypto.cipher.NativeGCMCipherException from Facebook Conceal 1.0.1
// (the real library ships native code only for Android devices, so it cannot load here).
package com.facebook.crypto.cipher;

import java.io.IOException;

public class NativeGCMCipherException extends IOException {
    public NativeGCMCipherException(String message) {
        super(message);
    }
}
