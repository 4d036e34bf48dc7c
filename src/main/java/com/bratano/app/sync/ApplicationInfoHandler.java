/*
 * Turns a package name into an AppState paired with the version code PackageUtils reads through
 * the held context. RequestFactory.createRegisterRequest sends such states as app records.
 */
package com.bratano.app.sync;

import android.content.Context;

import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.serversync.AppState;

/**
 * Reads what the server needs to register a package's sync group from the package manager.
 */
public class ApplicationInfoHandler {
    private final Context context;

    public ApplicationInfoHandler(Context context) {
        this.context = context;
    }

    /**
     * The version code is -1 when the package is not installed.
     */
    public AppState buildAppState(String packageName) {
        return new AppState(packageName, PackageUtils.getVersionCode(context, packageName));
    }
}
