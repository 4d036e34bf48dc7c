// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK), which Maven Central does not serve.
// Called members only: with() takes the kits and starts nothing; no reports leave the device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * Ignores the kits; Fabric starts each kit given.
     */
    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
