/*
 * Reads every certificate in a bundled PEM asset into a fresh in-memory KeyStore of the platform's
 * default type, one trusted entry per certificate. Any read or parse failure is logged and gives a
 * null result.
 */
package com.bratano.app.security;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * Builds the trust store that the sync server connection is pinned to, from the X.509
 * certificates bundled in the asset pinned_certs.pem.
 */
public class PinnedKeyStoreLoader {
    private static final String TAG = "Nextbit.PinnedKeyStoreLoader";
    private static final String CERTIFICATES_ASSET = "pinned_certs.pem";

    /**
     * Returns null when no pinned certificates are bundled or they cannot be read; the connection
     * then uses the platform's trust store.
     */
    public KeyStore loadPinnedKeyStore(Context context) {
        try (InputStream in = context.getAssets().open(CERTIFICATES_ASSET)) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initialises an empty store. Entries cannot be set before
            // load has been called.
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                // Aliases follow the order in the file: the first certificate is pinned-0, the
                // second pinned-1.
                keyStore.setCertificateEntry("pinned-" + index++, certificate);
            }
            return keyStore;
        } catch (IOException | GeneralSecurityException e) {
            Log.w(TAG, "No pinned certificates loaded", e);
            return null;
        }
    }
}
