/*
 * SHA-256 helpers: they hash a byte array or hash a stream while copying it, and they render
 * digests as lowercase hex.
 */
package com.bratano.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two chars, high nibble first: 0x3f gives "3f" and -1 (0xff) gives "ff";
     * masking keeps each index in 0..15 even for negative bytes. An empty array gives an empty
     * string.
     */
    public static String toHex(byte[] b) {
        final char[] output = new char[b.length << 1];
        int pos = 0;
        for (byte aB : b) {
            output[pos++] = HEX_DIGITS[(aB & 0xf0) >>> 4];
            output[pos++] = HEX_DIGITS[aB & 0x0f];
        }
        return new String(output);
    }

    public static byte[] sha256(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            // should never happen
            throw new RuntimeException("cannot find SHA-256 algorithm!!", e);
        }
    }

    /**
     * A 32-byte digest yields a 64-character string.
     */
    public static String sha256Hex(byte[] input) {
        return toHex(sha256(input));
    }

    /**
     * Reads input to its end through a DigestInputStream, so the hash covers exactly the bytes
     * passed to output. output may be null to hash only, and neither stream is closed here.
     */
    public static String hashStream(InputStream input, OutputStream output) throws IOException {
        try {
            // A missing algorithm surfaces here as IOException, but from sha256 as
            // RuntimeException.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            DigestInputStream din = new DigestInputStream(input, md);
            StreamUtils.copy(din, output);

            return toHex(din.getMessageDigest().digest());
        } catch (NoSuchAlgorithmException e) {
            // should never happen
            throw new IOException("cannot find SHA-256 algorithm!!", e);
        }
    }
}
