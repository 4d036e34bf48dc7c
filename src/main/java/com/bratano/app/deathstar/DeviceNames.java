/*
 * Maps a few known model codes to display names, matching them trimmed and lower-cased with
 * Locale.US. Any other model returns Build.MODEL exactly as reported.
 */
package com.bratano.app.deathstar;

import java.util.Locale;

public class DeviceNames {

    public static String getDisplayModel() {
        String model = null;

        switch (android.os.Build.MODEL.toLowerCase(Locale.US).trim()) {
            case "a0001":
                model = "OnePlus One";
                break;
            case "cp8675":
            case "yureka a05510":
                model = "Micromax YUREKA";
                break;
            default:
                model = android.os.Build.MODEL;
        }

        return model;
    }
}
