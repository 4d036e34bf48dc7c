package com.bratano.client.impl;

import com.bratano.client.ServerEndpoint;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The HTTP endpoint whose HTTPS connections trust only the certificates of the pinned key store.
 * Plain http:// URLs (a server on this machine) do not use it.
 */
public class HttpServerEndpoint extends com.bratano.rpc.http.HttpServerEndpoint implements ServerEndpoint {
    private final KeyStore pinnedKeyStore;
    private SSLSocketFactory socketFactory;

    public HttpServerEndpoint(String baseUrl, KeyStore pinnedKeyStore) {
        super(baseUrl);
        this.pinnedKeyStore = pinnedKeyStore;
    }

    @Override
    protected HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = super.open(url);
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(pinnedSocketFactory());
        }
        return connection;
    }

    private synchronized SSLSocketFactory pinnedSocketFactory() throws IOException {
        if (socketFactory == null) {
            try {
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(pinnedKeyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                socketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IOException("Cannot use the pinned key store", e);
            }
        }
        return socketFactory;
    }
}
