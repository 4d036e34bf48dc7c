/*
 * Wraps streams in AES-GCM using the crypto library's native cipher. encryptStream draws a fresh
 * random 16-byte IV and initialises the cipher with it. It returns a length-delimited
 * EncryptionHeader naming AES_GCM_NOPADDING and that IV, followed by the ciphertext and tag
 * produced by GcmDecryptingInputStream. decryptStream initialises a cipher for decryption with a
 * caller-supplied IV and leaves the reading to the library's GCM input stream.
 */
package com.bratano.app.security.streams;

import com.facebook.crypto.cipher.NativeGCMCipher;
import com.facebook.crypto.cipher.NativeGCMCipherException;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.streams.NativeGCMCipherInputStream;
import com.facebook.crypto.util.NativeCryptoLibrary;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.google.protobuf.ByteString;
import com.bratano.CipherSuite;
import com.bratano.EncryptionHeader;
import com.bratano.EncryptionMethod;
import com.bratano.NextbitParams;
import com.bratano.app.security.CryptoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.SecureRandom;

public class GcmStreams {

    /**
     * One native library handle and one random source are shared by every cipher the two methods
     * create.
     */
    private static final NativeCryptoLibrary cryptoProvider = new SystemNativeCryptoLibrary();
    private static final SecureRandom secureRandom = new SecureRandom();

    public static InputStream encryptStream(byte[] passwordBytes, InputStream source)
            throws CryptoException, IOException {

        NativeGCMCipher inputCipher = new NativeGCMCipher(cryptoProvider);
        EncryptionHeader header;
        try {
            byte[] ivBlock = new byte[16];
            secureRandom.nextBytes(ivBlock);
            // The same IV is stored in the header so a reader can pass it back to decryptStream;
            // drawing a new one per call keeps a key from being reused with the same IV.
            inputCipher.encryptInit(passwordBytes, ivBlock);

            header = EncryptionHeader.newBuilder().setMethod(EncryptionMethod.NEXTBIT)
                    .setParams(NextbitParams.newBuilder().setCipherSuite(
                            CipherSuite.AES_GCM_NOPADDING).setIv(
                            ByteString.copyFrom(ivBlock)).build())
                    .build();
        } catch (CryptoInitializationException e) {
            // Initialisation failures surface as the app's CryptoException, and no header is
            // built.
            throw new CryptoException(e);
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        header.writeDelimitedTo(byteArrayOutputStream);

        return new SequenceInputStream(
                new ByteArrayInputStream(byteArrayOutputStream.toByteArray()),
                new GcmDecryptingInputStream(source, inputCipher));
    }

    public static InputStream decryptStream(
            byte[] passwordBytes, byte[] ivBlock, InputStream source)
            throws NativeGCMCipherException, CryptoException {

        NativeGCMCipher gcmCipher = new NativeGCMCipher(cryptoProvider);

        try {
            // The IV must be the one from the header written by encryptStream, and the source
            // should begin after that header.
            gcmCipher.decryptInit(passwordBytes, ivBlock);
        } catch (CryptoInitializationException e) {
            throw new CryptoException(e);
        }

        return new NativeGCMCipherInputStream(source, gcmCipher);
    }

}
