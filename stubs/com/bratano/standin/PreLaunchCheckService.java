// Stand-in for the ROM's pre-launch check on the hidden "package" service (IPackageManager):
// launching a package in the check set starts the check activity first (launch). Keeps
// what was set.
package com.bratano.standin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.IPackageManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PreLaunchCheckService implements RomServices.PreLaunchCheck {
    public volatile ComponentName preLaunchCheckActivity;
    public final Set<String> preLaunchCheckPackages = Collections.synchronizedSet(new LinkedHashSet<String>());

    /**
     * What the ROM starts for a launch intent: for a package in the check set, the check activity
     * with the launch intent's extras and the launched component in
     * android.intent.extra.changed_component_name_list; else the launch intent itself.
     */
    public Intent launch(Intent launchIntent) {
        ComponentName checker = preLaunchCheckActivity;
        if (checker == null || !preLaunchCheckPackages.contains(launchIntent.getComponent().getPackageName())) {
            return launchIntent;
        }
        return new Intent(launchIntent).setComponent(checker)
                .putExtra("android.intent.extra.changed_component_name_list", launchIntent.getComponent());
    }

    /** The "package" service: this plus the host's own package manager. */
    public IPackageManager asInterface(Object hostPackageManager) {
        return RomServices.proxy(IPackageManager.class, this, hostPackageManager);
    }

    @Override
    public void setPreLaunchCheckActivity(ComponentName component) {
        preLaunchCheckActivity = component;
    }

    @Override
    public void addPreLaunchCheckPackage(String packageName) {
        preLaunchCheckPackages.add(packageName);
    }

    @Override
    public void removePreLaunchCheckPackage(String packageName) {
        preLaunchCheckPackages.remove(packageName);
    }

    @Override
    public void clearPreLaunchCheckPackages() {
        preLaunchCheckPackages.clear();
    }
}
