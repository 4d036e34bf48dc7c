// Stand-in for com.facebook.crypto.util.NativeCryptoLibrary from Facebook Conceal 1.0.1
// (the real library ships native code only for Android devices, so it cannot load here).
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

public interface NativeCryptoLibrary {
    void ensureCryptoLoaded() throws CryptoInitializationException;
}
