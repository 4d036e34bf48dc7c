/*
 * Lists the outcomes of an account change, with UNKNOWN kept apart from ACCOUNT_UNCHANGED.
 */
package com.bratano.app.sync;

public enum AccountChangeType
{
    UNKNOWN,
    ACCOUNT_NO_LONGER_AVAILABLE,
    ACCOUNT_AVAILABLE,
    ACCOUNT_UNCHANGED
}
