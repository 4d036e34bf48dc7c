/*
 * encode draws a fresh random data key, salt and IV and derives a 128-bit key from the passphrase
 * with PBKDF2. It then wraps the data key with AES-GCM under that derived key. deriveKey is
 * package-visible so that EncryptedBundle can repeat the same derivation from the parsed fields.
 */
package com.bratano.app.security;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes the encryption bundle that is stored on the server and read back by EncryptedBundle.
 * With a passphrase, a new random data key is wrapped with AES-GCM under a key derived from the
 * passphrase: "v1:pbkdf2:iterations:salt:iv:wrappedKey", byte fields in Base64. Without one, the
 * bundle only says the account is not encrypted: "v1:plain".
 */
public class PasswordBundle {
    /**
     * Shared with EncryptedBundle's parser, so changing any of these four makes existing stored
     * bundles unreadable.
     */
    static final String VERSION = "v1";
    static final String METHOD_PLAIN = "plain";
    static final String METHOD_PBKDF2 = "pbkdf2";
    static final String SEPARATOR = ":";
    /**
     * Used both for the random data key and for the PBKDF2 output length, which is 16 * 8 = 128
     * bits.
     */
    static final int KEY_LENGTH_BYTES = 16;
    /**
     * A 128-bit tag adds 16 bytes, so the wrapped key is 16 + 16 = 32 bytes, or 44 Base64
     * characters.
     */
    static final int GCM_TAG_BITS = 128;
    private static final int ITERATIONS = 10000;
    private static final int SALT_LENGTH_BYTES = 16;
    private static final int IV_LENGTH_BYTES = 12;

    private final String passphrase;

    public PasswordBundle(String passphrase) {
        this.passphrase = passphrase;
    }

    public PasswordBundle() {
        this(null);
    }

    /**
     * Each call draws new random values, so two calls with the same passphrase give different
     * bundles and different data keys.
     */
    public String encode() throws IOException, GeneralSecurityException {
        // A null passphrase skips all crypto and gives the plain two-field form.
        if (passphrase == null) {
            return VERSION + SEPARATOR + METHOD_PLAIN;
        }
        SecureRandom random = new SecureRandom();
        byte[] dataKey = new byte[KEY_LENGTH_BYTES];
        byte[] salt = new byte[SALT_LENGTH_BYTES];
        byte[] iv = new byte[IV_LENGTH_BYTES];
        random.nextBytes(dataKey);
        random.nextBytes(salt);
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(passphrase, salt, ITERATIONS),
                new GCMParameterSpec(GCM_TAG_BITS, iv));
        byte[] wrappedKey = cipher.doFinal(dataKey);

        return TextUtils.join(SEPARATOR, new String[] {VERSION, METHOD_PBKDF2,
                Integer.toString(ITERATIONS), encode(salt), encode(iv), encode(wrappedKey)});
    }

    static SecretKeySpec deriveKey(String passphrase, byte[] salt, int iterations)
            throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // The same passphrase, salt and iteration count always give the same key, which is what
        // lets EncryptedBundle reopen the bundle.
        byte[] keyBytes = factory.generateSecret(new PBEKeySpec(passphrase.toCharArray(), salt,
                iterations, KEY_LENGTH_BYTES * 8)).getEncoded();
        return new SecretKeySpec(keyBytes, "AES");
    }

    private static String encode(byte[] bytes) {
        // NO_WRAP keeps line breaks out of the output, which the single-line colon format needs.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
