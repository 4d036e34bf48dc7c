// Stand-in for com.facebook.crypto.util.SystemNativeCryptoLibrary from Facebook Conceal 1.0.1.
// The real class loads libconceal.so; this stand-in has nothing to load, because its cipher
// (NativeGCMCipher stand-in) runs on BouncyCastle in plain Java.
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

/**
 * Empty here; Conceal loads its native libraries here.
 */
public class SystemNativeCryptoLibrary implements NativeCryptoLibrary {
    @Override
    public void ensureCryptoLoaded() throws CryptoInitializationException {
    }
}
