package com.bratano.app.agreements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that send the user to the store page of an app, in the installer the app came from
 * (a sync group's installer package) when that installer can show it.
 */
public class IntentFactory {

    private static final String DEFAULT_INSTALLER = "com.android.vending";

    public static String getDefaultInstaller() {
        return DEFAULT_INSTALLER;
    }

    /**
     * The installer's label, or null when the installer is not on this device.
     */
    public static String getInstallerLabel(Context context, String installerPackage) {
        return PackageUtils.getAppLabel(context, installerPackage);
    }

    /**
     * Opens packageName's store page to install or update it. A null installer means the default
     * store; an installer that cannot show the page leaves the choice to the system.
     */
    public static Intent createIntent(Context context, String packageName, String installerPackage) {
        // The unpinned intent is kept as the fallback: when the chosen installer is missing,
        // resolveActivity returns null and this intent goes out with no package set.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (installerPackage == null) {
            installerPackage = getDefaultInstaller();
        }
        // new Intent(intent) copies the action and data, so setPackage on the copy leaves the
        // fallback unpinned.
        Intent inInstaller = new Intent(intent).setPackage(installerPackage);
        if (inInstaller.resolveActivity(context.getPackageManager()) != null) {
            intent = inInstaller;
        }
        return intent;
    }

    /**
     * The version-mismatch notification's target: the store page where packageName can be
     * updated, started from outside an activity.
     */
    public static Intent createVersionMismatchIntent(Context context, String packageName,
            String installerPackage) {
        Intent intent = createIntent(context, packageName, installerPackage);
        // Starting an activity from a Context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
