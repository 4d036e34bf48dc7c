package com.bratano.standin;

import android.content.ComponentName;
import android.content.pm.IPackageManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for the ROM's pre-launch check on the hidden "package" service (IPackageManager):
 * launching a package in the check set starts the check activity first. Keeps what was set.
 */
public final class PreLaunchCheckService implements RomServices.PreLaunchCheck {
    public volatile ComponentName preLaunchCheckActivity;
    public final Set<String> preLaunchCheckPackages = Collections.synchronizedSet(new LinkedHashSet<String>());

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
