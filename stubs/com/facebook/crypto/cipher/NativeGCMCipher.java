// Stand-in for com.facebook.crypto.cipher.NativeGCMCipher from Facebook Conceal 1.0.1.
// The real class runs AES-GCM in native code (libconceal.so, Android only). This stand-in does the
// same AES-GCM (NIST SP 800-38D) in plain Java on BouncyCastle's AES engine and GHASH multiplier:
// update() returns exactly as many bytes as it is given (counter mode), encryptFinal() hands out
// the tag, decryptFinal() checks it. The key length picks AES-128/192/256; an IV of any length is
// used whole (a 12-byte IV directly, any other length through GHASH, as the standard says).
package com.facebook.crypto.cipher;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.util.NativeCryptoLibrary;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.gcm.GCMMultiplier;
import org.bouncycastle.crypto.modes.gcm.Tables4kGCMMultiplier;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.MessageDigest;

public class NativeGCMCipher {
    private static final int BLOCK = 16;

    private enum State { UNINITIALIZED, ENCRYPT_INITIALIZED, DECRYPT_INITIALIZED, ENCRYPT_FINALIZED, DECRYPT_FINALIZED }

    private final NativeCryptoLibrary mCryptoLibrary;
    private State mState = State.UNINITIALIZED;

    private BlockCipher engine;
    private GCMMultiplier multiplier;
    private byte[] j0;
    private final byte[] counter = new byte[BLOCK];
    private final byte[] keyStream = new byte[BLOCK];
    private int keyStreamPos = BLOCK;
    private final byte[] ghash = new byte[BLOCK];
    private final byte[] ghashBlock = new byte[BLOCK];
    private int ghashBlockPos = 0;
    private long textLength = 0;

    public NativeGCMCipher(NativeCryptoLibrary cryptoLibrary) {
        mCryptoLibrary = cryptoLibrary;
    }

    public void encryptInit(byte[] key, byte[] iv)
            throws NativeGCMCipherException, CryptoInitializationException {
        checkState(mState == State.UNINITIALIZED, "encryptInit");
        mCryptoLibrary.ensureCryptoLoaded();
        init(key, iv);
        mState = State.ENCRYPT_INITIALIZED;
    }

    public void decryptInit(byte[] key, byte[] iv)
            throws NativeGCMCipherException, CryptoInitializationException {
        checkState(mState == State.UNINITIALIZED, "decryptInit");
        mCryptoLibrary.ensureCryptoLoaded();
        init(key, iv);
        mState = State.DECRYPT_INITIALIZED;
    }

    public int update(byte[] data, int offset, int dataLen, byte[] output)
            throws NativeGCMCipherException {
        boolean encrypting = mState == State.ENCRYPT_INITIALIZED;
        checkState(encrypting || mState == State.DECRYPT_INITIALIZED, "update");
        if (offset < 0 || dataLen < 0 || offset + dataLen > data.length || output.length < dataLen) {
            throw new NativeGCMCipherException("update");
        }
        for (int i = 0; i < dataLen; i++) {
            if (keyStreamPos == BLOCK) {
                incrementCounter();
                engine.processBlock(counter, 0, keyStream, 0);
                keyStreamPos = 0;
            }
            byte in = data[offset + i];
            byte out = (byte) (in ^ keyStream[keyStreamPos++]);
            // GHASH always runs over the ciphertext: the output when encrypting, the input when
            // decrypting. in is read before out is written, so in-place use is safe.
            absorb(encrypting ? out : in);
            output[i] = out;
        }
        textLength += dataLen;
        return dataLen;
    }

    public void encryptFinal(byte[] tag, int tagLen) throws NativeGCMCipherException {
        checkState(mState == State.ENCRYPT_INITIALIZED, "encryptFinal");
        mState = State.ENCRYPT_FINALIZED;
        byte[] computed = computeTag();
        if (tagLen < 1 || tagLen > BLOCK || tag.length < tagLen) {
            throw new NativeGCMCipherException("encryptFinal");
        }
        System.arraycopy(computed, 0, tag, 0, tagLen);
    }

    public void decryptFinal(byte[] expectedTag, int tagLen) throws NativeGCMCipherException {
        checkState(mState == State.DECRYPT_INITIALIZED, "decryptFinal");
        mState = State.DECRYPT_FINALIZED;
        byte[] computed = computeTag();
        if (tagLen < 1 || tagLen > BLOCK || expectedTag.length < tagLen) {
            throw new NativeGCMCipherException("decryptFinal");
        }
        byte[] expected = new byte[tagLen];
        byte[] actual = new byte[tagLen];
        System.arraycopy(expectedTag, 0, expected, 0, tagLen);
        System.arraycopy(computed, 0, actual, 0, tagLen);
        if (!MessageDigest.isEqual(expected, actual)) {
            throw new NativeGCMCipherException("decryptFinal");
        }
    }

    public void destroy() throws NativeGCMCipherException {
        checkState(mState == State.ENCRYPT_FINALIZED || mState == State.DECRYPT_FINALIZED
                || mState == State.UNINITIALIZED, "destroy");
        engine = null;
        multiplier = null;
        j0 = null;
        mState = State.UNINITIALIZED;
    }

    public int getCipherBlockSize() {
        return BLOCK;
    }

    private void init(byte[] key, byte[] iv) throws NativeGCMCipherException {
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)
                || iv == null || iv.length == 0) {
            throw new NativeGCMCipherException("init");
        }
        engine = AESEngine.newInstance();
        engine.init(true, new KeyParameter(key));
        byte[] h = new byte[BLOCK];
        engine.processBlock(new byte[BLOCK], 0, h, 0);
        multiplier = new Tables4kGCMMultiplier();
        multiplier.init(h);

        j0 = new byte[BLOCK];
        if (iv.length == 12) {
            System.arraycopy(iv, 0, j0, 0, 12);
            j0[15] = 1;
        } else {
            for (int pos = 0; pos < iv.length; pos += BLOCK) {
                int n = Math.min(BLOCK, iv.length - pos);
                for (int i = 0; i < n; i++) {
                    j0[i] ^= iv[pos + i];
                }
                multiplier.multiplyH(j0);
            }
            byte[] lengths = new byte[BLOCK];
            putLong(lengths, 8, (long) iv.length * 8);
            for (int i = 0; i < BLOCK; i++) {
                j0[i] ^= lengths[i];
            }
            multiplier.multiplyH(j0);
        }
        System.arraycopy(j0, 0, counter, 0, BLOCK);
        keyStreamPos = BLOCK;
        java.util.Arrays.fill(ghash, (byte) 0);
        ghashBlockPos = 0;
        textLength = 0;
    }

    /** inc32: only the last 32 bits of the counter block count up, wrapping around. */
    private void incrementCounter() {
        for (int i = BLOCK - 1; i >= BLOCK - 4; i--) {
            if (++counter[i] != 0) {
                break;
            }
        }
    }

    private void absorb(byte b) {
        ghashBlock[ghashBlockPos++] = b;
        if (ghashBlockPos == BLOCK) {
            for (int i = 0; i < BLOCK; i++) {
                ghash[i] ^= ghashBlock[i];
            }
            multiplier.multiplyH(ghash);
            ghashBlockPos = 0;
        }
    }

    private byte[] computeTag() {
        if (ghashBlockPos > 0) {
            for (int i = 0; i < ghashBlockPos; i++) {
                ghash[i] ^= ghashBlock[i];
            }
            multiplier.multiplyH(ghash);
            ghashBlockPos = 0;
        }
        // No additional authenticated data: the length block is 0 bits of AAD, then the text bits.
        byte[] lengths = new byte[BLOCK];
        putLong(lengths, 8, textLength * 8);
        for (int i = 0; i < BLOCK; i++) {
            ghash[i] ^= lengths[i];
        }
        multiplier.multiplyH(ghash);
        byte[] tag = new byte[BLOCK];
        engine.processBlock(j0, 0, tag, 0);
        for (int i = 0; i < BLOCK; i++) {
            tag[i] ^= ghash[i];
        }
        return tag;
    }

    private static void putLong(byte[] out, int offset, long value) {
        for (int i = 7; i >= 0; i--) {
            out[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    private static void checkState(boolean ok, String operation) {
        if (!ok) {
            throw new IllegalStateException(operation + " called in the wrong cipher state");
        }
    }
}
