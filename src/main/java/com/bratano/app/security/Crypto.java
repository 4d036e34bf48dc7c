/*
 * Routes all encryption through one key row per user. loadKey looks up the registered user's key,
 * and whether that key exists and how long it is decide between three outcomes: failing, passing
 * plaintext through behind an empty header, or handing the stream to the GCM or CBC stream
 * helpers. The stream methods do the work; the byte-array and ByteString forms wrap them and read
 * the whole result into memory. decrypt follows the cipher suite named in the data's header, not
 * the current default, so data stays readable after setCipherSuite changes the default.
 */
package com.bratano.app.security;

import android.content.Context;

import com.bratano.CipherSuite;
import com.bratano.EncryptionHeader;
import com.bratano.app.data.CipherKeyDao;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.security.streams.AesCbcStreams;
import com.bratano.app.security.streams.GcmStreams;
import com.bratano.util.StreamUtils;
import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.GeneralSecurityException;

import javax.inject.Inject;

/**
 * Encrypts and decrypts data with the data key of the registered user. The key and the cipher
 * suite are kept per user in the cipher key table; a stored empty key means the account is not
 * encrypted. Every output starts with a length-delimited EncryptionHeader, and a header without a
 * method marks plaintext that follows unchanged.
 */
public class Crypto {

    /**
     * Set by the object graph injection in the constructor. Every method reads through these two
     * fields.
     */
    @Inject DatabaseHelper mDatabaseHelper;
    @Inject UserDetailsStore mUserDetailsStore;

    public Crypto(Context context) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
    }

    /**
     * True once the key of the registered user is stored and unlocked, even when that key is
     * empty (an unencrypted account).
     */
    public boolean isEngineAvailable() {
        return loadKey() != null;
    }

    /**
     * Stores the data key for the registered user and marks it unlocked; null stores the empty
     * key of an unencrypted account.
     */
    public void storeKey(byte[] key) {
        getKeyTable().setKey(mUserDetailsStore.getRegisterUserId(), key);
    }

    public void setCipherSuite(CipherSuite cipherSuite) {
        getKeyTable().setDefaultCipherSuite(mUserDetailsStore.getRegisterUserId(), cipherSuite);
    }

    /**
     * Drops the stored key and cipher suite of the registered user, so the engine is unavailable
     * until a key is stored again.
     */
    public void clearKey() {
        String userId = mUserDetailsStore.getRegisterUserId();
        // With no registered user there is no row to delete, so the call does nothing.
        if (userId != null) {
            getKeyTable().deleteRow(userId);
        }
    }

    public InputStream encrypt(InputStream source)
            throws GeneralSecurityException, CryptoException, IOException {
        byte[] key = loadKey();
        // Null means there is no registered user or no row for that user, which is not the same as
        // an empty key.
        if (key == null) {
            throw new CryptoException("No key stored for the registered user.");
        }
        // An empty key marks an unencrypted account: the output is the empty header followed by
        // source unchanged, and decrypt later reads it back through its no-method branch.
        if (key.length == 0) {
            return new SequenceInputStream(new ByteArrayInputStream(plaintextHeader()), source);
        }

        // The suite is read from the table on every call, so setCipherSuite affects only data
        // encrypted afterwards.
        CipherSuite cipherSuite = getKeyTable().getDefaultCipherSuite(mUserDetailsStore.getRegisterUserId());
        if (cipherSuite == CipherSuite.AES_GCM_NOPADDING) {
            return GcmStreams.encryptStream(key, source);
        } else if (cipherSuite == CipherSuite.AES_CBC_PKCS5PADDING) {
            return AesCbcStreams.encryptStream(key, source);
        }
        // Any suite other than the two handled above, including UNKNOWN_CIPHER_SUITE, ends here.
        throw new CryptoException("Unsupported cipher suite: " + cipherSuite);
    }

    /**
     * Reads the header from source and returns the rest of source decrypted as the header says.
     */
    public InputStream decrypt(InputStream source)
            throws IOException, GeneralSecurityException, CryptoException {
        // parseDelimitedFrom consumes exactly the varint length and the header bytes, which leaves
        // source positioned at the payload. It returns null only when the stream is already at its
        // end.
        EncryptionHeader header = EncryptionHeader.parseDelimitedFrom(source);
        if (header == null) {
            throw new IOException("No encryption header: the stream is empty.");
        }
        if (!header.hasMethod()) {
            // The same stream is returned, now past the header. No key is needed, so plaintext
            // data can be read even when no user is registered.
            return source;
        }

        byte[] key = loadKey();
        // Unlike encrypt, an empty key fails here, because an unencrypted account cannot read data
        // that names a method.
        if (key == null || key.length == 0) {
            throw new CryptoException("No key stored to decrypt with.");
        }
        // The IV comes from the header. The key never does.
        byte[] iv = header.getParams().getIv().toByteArray();
        CipherSuite cipherSuite = header.getParams().getCipherSuite();
        if (cipherSuite == CipherSuite.AES_GCM_NOPADDING) {
            return GcmStreams.decryptStream(key, iv, source);
        } else if (cipherSuite == CipherSuite.AES_CBC_PKCS5PADDING) {
            return AesCbcStreams.decryptStream(key, iv, source);
        }
        throw new CryptoException("Unsupported cipher suite: " + cipherSuite);
    }

    public byte[] encrypt(byte[] data) throws GeneralSecurityException, CryptoException, IOException {
        // Closing the returned stream also closes the wrapped ByteArrayInputStream. In the
        // empty-key case it is a SequenceInputStream, which closes both of its parts.
        try (InputStream in = encrypt(new ByteArrayInputStream(data))) {
            return StreamUtils.readAll(in);
        }
    }

    public byte[] decrypt(byte[] data) throws IOException, GeneralSecurityException, CryptoException {
        try (InputStream in = decrypt(new ByteArrayInputStream(data))) {
            return StreamUtils.readAll(in);
        }
    }

    public ByteString encrypt(ByteString data)
            throws GeneralSecurityException, CryptoException, IOException {
        // toByteArray and copyFrom each copy the bytes, so the data is held several times over
        // during the call.
        return ByteString.copyFrom(encrypt(data.toByteArray()));
    }

    public ByteString decrypt(ByteString data)
            throws IOException, GeneralSecurityException, CryptoException {
        return ByteString.copyFrom(decrypt(data.toByteArray()));
    }

    /**
     * Prepends the plaintext header, for data that is stored unencrypted but read through decrypt.
     */
    public byte[] wrapPlaintext(byte[] data) throws IOException {
        // Produces the same bytes as the empty-key branch of encrypt, but needs no stored key.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(plaintextHeader());
        out.write(data);
        return out.toByteArray();
    }

    private static byte[] plaintextHeader() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A header with no fields set serialises to zero bytes, so the delimited form is a single
        // byte holding the length 0.
        EncryptionHeader.newBuilder().build().writeDelimitedTo(out);
        return out.toByteArray();
    }

    private byte[] loadKey() {
        String userId = mUserDetailsStore.getRegisterUserId();
        // Both "no registered user" and "no stored key" become null here.
        return userId == null ? null : getKeyTable().getKey(userId);
    }

    private CipherKeyDao getKeyTable() {
        return mDatabaseHelper.getCipherKeyDao();
    }
}
