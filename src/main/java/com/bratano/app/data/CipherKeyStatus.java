/*
 * Maps each key status to the text stored in the status column; fromValue looks text up in a table
 * built once when the enum loads.
 */
package com.bratano.app.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Status of a stored cipher key.
 */
public enum CipherKeyStatus {
    UNKNOWN(""),
    UNLOCKED("UNLOCKED");

    private static Map lookup = new HashMap<String, CipherKeyStatus>();

    static {
        for (CipherKeyStatus status : values()) {
            lookup.put(status.getValue(), status);
        }
    }

    private String value;

    CipherKeyStatus(String value) {
        this.value = value;
    }

    /**
     * Unrecognised text, including null, yields null.
     */
    public static CipherKeyStatus fromValue(String value) {
        return (CipherKeyStatus) lookup.get(value);
    }

    public String getValue() {
        return this.value;
    }
}
