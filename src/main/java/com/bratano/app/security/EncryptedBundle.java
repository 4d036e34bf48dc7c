/*
 * The constructor parses a colon-separated bundle string, rejects anything except the two exact
 * layouts, and keeps the decoded fields. unlock later uses them to derive the passphrase key
 * through PasswordBundle.deriveKey and open the wrapped data key. The parse rules mirror
 * PasswordBundle.encode, which shares the constants.
 */
package com.bratano.app.security;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Reads the encryption bundle that PasswordBundle wrote. An encrypted bundle gives its data key
 * only after unlock succeeds with the right passphrase.
 */
public class EncryptedBundle {
    private final boolean encrypted;
    private int iterations;
    private byte[] salt;
    private byte[] iv;
    private byte[] wrappedKey;
    /**
     * Set only by a successful unlock. A later failed unlock leaves an earlier key in place.
     */
    private byte[] key;

    public EncryptedBundle(String bundle) throws BundleFormatException {
        // A limit of -1 keeps trailing empty fields. "v1:plain:" therefore gives three fields and
        // is rejected instead of matching the two-field form.
        String[] fields = bundle.split(PasswordBundle.SEPARATOR, -1);
        if (fields.length < 2 || !PasswordBundle.VERSION.equals(fields[0])) {
            throw new BundleFormatException("Unknown encryption bundle version");
        }
        // Field counts must match exactly: "v1:plain" has 2 fields and the pbkdf2 form has 6, so
        // an extra or missing field is an unknown method.
        if (PasswordBundle.METHOD_PLAIN.equals(fields[1]) && fields.length == 2) {
            encrypted = false;
        } else if (PasswordBundle.METHOD_PBKDF2.equals(fields[1]) && fields.length == 6) {
            try {
                // NumberFormatException is an IllegalArgumentException, so a non-numeric iteration
                // count reaches the same catch as bad Base64.
                iterations = Integer.parseInt(fields[2]);
                salt = Base64.decode(fields[3], Base64.NO_WRAP);
                iv = Base64.decode(fields[4], Base64.NO_WRAP);
                wrappedKey = Base64.decode(fields[5], Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                throw new BundleFormatException("Malformed encryption bundle", e);
            }
            encrypted = true;
        } else {
            throw new BundleFormatException("Unknown encryption bundle method");
        }
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Returns false when the passphrase does not open the wrapped key; the GCM tag tells a wrong
     * passphrase apart.
     */
    public boolean unlock(String passphrase) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE,
                    PasswordBundle.deriveKey(passphrase, salt, iterations),
                    new GCMParameterSpec(PasswordBundle.GCM_TAG_BITS, iv));
            // AEADBadTagException from doFinal is a GeneralSecurityException, so a failed tag
            // check reaches the false return and key is not assigned.
            key = cipher.doFinal(wrappedKey);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * The data key, or null before a successful unlock and for an unencrypted bundle.
     */
    public byte[] getKey() {
        return key;
    }
}
