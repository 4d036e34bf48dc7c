// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base): the
// status codes the app compares with, as compile-time constants with Play services' values.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
    public static final int DATE_INVALID = 12;

    private ConnectionResult() {
    }
}
