/*
 * Two-value enum that names a cipher direction and carries no data.
 */
package com.bratano.app.security;

/**
 * The direction in which records are passed through Crypto.
 */
public enum CipherMode {
    ENCRYPT,
    DECRYPT
}
