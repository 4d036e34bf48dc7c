/*
 * Checked exception for a bundle that cannot be parsed. The second constructor keeps the
 * underlying parse error as the cause.
 */
package com.bratano.app.security;

/**
 * The encryption bundle stored on the server could not be parsed.
 */
public class BundleFormatException extends Exception {

    public BundleFormatException(String message) {
        super(message);
    }

    public BundleFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
