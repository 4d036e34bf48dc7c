/*
 * Configuration holder whose only flag, isEnabled, always returns false.
 */
package com.bratano.app;

public class ConfigConstants {
    public boolean isEnabled() {
        return false;
    }
}
