/*
 * Encrypts a plaintext stream with an already initialised native GCM cipher while it is read, then
 * emits the 16-byte tag from encryptFinal once the source reports end of stream. Each read pulls
 * bytes from the source into the caller's array and runs them through the cipher in chunks of at
 * most 256 bytes via an internal buffer. The result is written back into the same array. Only
 * array reads work; mark, reset, skip and single-byte read throw.
 */
package com.bratano.app.security.streams;

import com.facebook.crypto.cipher.NativeGCMCipher;
import com.facebook.crypto.cipher.NativeGCMCipherException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the source stream through the given GCM cipher and appends the
 * 16-byte authentication tag once the source is exhausted.
 */
class GcmDecryptingInputStream extends InputStream {

    private final InputStream source;
    private final NativeGCMCipher cipher;
    private final byte[] buffer;

    private final byte[] tag = new byte[16];
    /**
     * Count of tag bytes already handed to the caller; 16 means the stream is finished.
     */
    private int tagOffset = 0;

    private boolean inputEnded = false;
    private boolean tagFinalized = false;

    public GcmDecryptingInputStream(InputStream source, NativeGCMCipher cipher) {
        this.source = source;
        this.cipher = cipher;
        // Sized as the cipher's block size plus the 256-byte chunk, so each update call in read
        // writes its output into this buffer.
        this.buffer = new byte[this.cipher.getCipherBlockSize() + 256];
    }

    @Override
    public int available() throws IOException {
        return source.available() + (16 - tagOffset);
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the source even if destroying the cipher throws.
        try {
            cipher.destroy();
        } finally {
            source.close();
        }
    }

    @Override
    public void mark(int readlimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] output, int offset, int length) throws IOException {
        if (output.length < offset + length) {
            throw new ArrayIndexOutOfBoundsException(offset + length);
        }

        // Absolute write position in output; the count returned is totalProcessed minus offset.
        int totalProcessed = offset;

        if (!inputEnded) {
            int readAmount = source.read(output, offset, length);
            if (readAmount == -1) {
                inputEnded = true;
            } else {
                // Encrypt in place, 256 bytes at a time through the intermediate buffer.
                int fullChunks = readAmount / 256;
                // Example: 600 bytes read gives two full 256-byte chunks and an 88-byte tail.
                int lastChunk = readAmount % 256;
                int inputOffset = offset;
                for (int chunk = 0; chunk < fullChunks; ++chunk) {
                    int chunkOutputLength = cipher.update(output, inputOffset, 256, buffer);
                    // Output is written at totalProcessed, which stays at or behind inputOffset
                    // while each chunk's output is no longer than its input, so plaintext not yet
                    // encrypted is not overwritten.
                    System.arraycopy(buffer, 0, output, totalProcessed, chunkOutputLength);
                    inputOffset += 256;
                    totalProcessed += chunkOutputLength;
                }

                if (lastChunk > 0) {
                    int chunkOutputLength = cipher.update(output, inputOffset, lastChunk, buffer);
                    System.arraycopy(buffer, 0, output, totalProcessed, chunkOutputLength);
                    totalProcessed += chunkOutputLength;
                }
            }
        }

        // Tag bytes are sent only on a call where the source returned -1, so they never share a
        // call with ciphertext. -1 is returned only after all 16 tag bytes are delivered, and a
        // small caller array receives the tag over several calls.
        if (inputEnded) {
            finishTag();
            if (tagOffset >= 16) {
                return -1;
            }

            int tagProcessed = Math.min(16 - tagOffset, offset + length - totalProcessed);
            System.arraycopy(tag, tagOffset, output, totalProcessed, tagProcessed);
            totalProcessed += tagProcessed;
            tagOffset += tagProcessed;
        }

        return totalProcessed - offset;
    }

    private void finishTag() throws NativeGCMCipherException {
        if (!tagFinalized) {
            // Guarded by tagFinalized so encryptFinal runs once, however many reads follow the end
            // of input.
            cipher.encryptFinal(tag, tag.length);
            tagFinalized = true;
        }
    }

    @Override
    public synchronized void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long amount) {
        throw new UnsupportedOperationException();
    }

}
