/*
 * Size classes that Device derives from its smallest width in dp.
 */
package com.bratano.app.shared;

public enum DeviceType {
    UNKNOWN,
    PHONE,
    LARGE_PHONE,
    TABLET
}
