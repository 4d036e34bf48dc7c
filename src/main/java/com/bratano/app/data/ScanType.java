/*
 * Three scan kinds; declaration order fixes each constant's ordinal, NOT_SCANNED zero.
 */
package com.bratano.app.data;

public enum ScanType {
    NOT_SCANNED,
    NORMAL_ADDITION,
    INITIAL_SCAN
}
