// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services base).
// Play services itself is one of the stand-ins here, so it reports itself available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS; Play services checks the device.
        return ConnectionResult.SUCCESS;
    }
}
