// Stand-in for com.facebook.crypto.streams.NativeGCMCipherInputStream from Facebook Conceal 1.0.1
// (the real library ships native code only for Android devices, so it cannot load here).
// It decrypts the wrapped stream with a decrypt-initialised NativeGCMCipher, holds the last 16
// bytes back as the authentication tag, and checks that tag when the wrapped stream ends: a wrong
// tag makes that read throw NativeGCMCipherException (an IOException).
package com.facebook.crypto.streams;

import com.facebook.crypto.cipher.NativeGCMCipher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeGCMCipherInputStream extends FilterInputStream {
    private static final int TAG_LENGTH = 16;

    private final NativeGCMCipher mCipher;
    // Bytes read from the source but not yet decrypted; the last TAG_LENGTH of the source stay here.
    private byte[] mPending = new byte[TAG_LENGTH + 1024];
    private int mPendingLength = 0;
    private boolean mTagChecked = false;

    public NativeGCMCipherInputStream(InputStream in, NativeGCMCipher cipher) {
        super(in);
        mCipher = cipher;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n;
        while ((n = read(one, 0, 1)) == 0) {
            // keep reading until a byte or the end arrives
        }
        return n == -1 ? -1 : (one[0] & 0xff);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (mTagChecked) {
            return -1;
        }
        if (count == 0) {
            return 0;
        }
        if (mPending.length < TAG_LENGTH + count) {
            byte[] bigger = new byte[TAG_LENGTH + count];
            System.arraycopy(mPending, 0, bigger, 0, mPendingLength);
            mPending = bigger;
        }
        // Fill until more than the tag is held back, or the source ends.
        while (mPendingLength <= TAG_LENGTH) {
            int n = in.read(mPending, mPendingLength, TAG_LENGTH + count - mPendingLength);
            if (n == -1) {
                if (mPendingLength < TAG_LENGTH) {
                    throw new IOException("Encrypted stream is shorter than its tag");
                }
                byte[] tag = new byte[TAG_LENGTH];
                System.arraycopy(mPending, 0, tag, 0, TAG_LENGTH);
                mTagChecked = true;
                mCipher.decryptFinal(tag, TAG_LENGTH);
                return -1;
            }
            mPendingLength += n;
        }
        int available = Math.min(count, mPendingLength - TAG_LENGTH);
        byte[] plain = new byte[available];
        int produced = mCipher.update(mPending, 0, available, plain);
        System.arraycopy(plain, 0, buffer, offset, produced);
        System.arraycopy(mPending, available, mPending, 0, mPendingLength - available);
        mPendingLength -= available;
        return produced;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        byte[] scratch = new byte[(int) Math.min(byteCount, 4096)];
        long skipped = 0;
        while (skipped < byteCount) {
            int n = read(scratch, 0, (int) Math.min(scratch.length, byteCount - skipped));
            if (n == -1) {
                break;
            }
            skipped += n;
        }
        return skipped;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
