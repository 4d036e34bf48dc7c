/*
 * Produces random identifiers and bytes: a random version-4 UUID string, and byte arrays filled
 * from one shared java.util.Random.
 */
package com.bratano.util;

import java.util.Random;
import java.util.UUID;

public class RandomUtils {
    private static final Random random = new Random();

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * size must be non-negative; zero yields an empty array.
     */
    public static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        random.nextBytes(data);
        return data;
    }
}
