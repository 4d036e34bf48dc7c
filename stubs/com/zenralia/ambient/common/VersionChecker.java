// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.common;

import android.content.Context;
import android.content.pm.PackageManager;

/** Checks that the ambient core app, which serves the APIs, is installed. */
public final class VersionChecker {
    private VersionChecker() {
    }

    /** 0 when com.zenralia.ambient.core is installed, 1 when it is missing. */
    public static int checkVersionCompatibility(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.zenralia.ambient.core", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
