/*
 * Stream helpers: copies one stream into another in chunks, or collects a whole stream into a byte
 * array.
 */
package com.bratano.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /**
     * Holds the entire stream in memory until read returns -1.
     */
    public static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, and closes neither stream. A null output
     * just drains the input, which lets DigestUtils.hashStream hash without copying.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        while (true) {
            int n = input.read(buffer);
            if ((n == -1)) {
                break;
            }
            if (output != null) {
                output.write(buffer, 0, n);
            }
        }
    }
}
