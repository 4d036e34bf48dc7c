/*
 * Immutable value holder. Both fields are final and set only in the constructor, so an instance
 * can be shared between threads.
 */
package com.bratano.app.serversync;

/**
 * One package as it is registered with the server: its name and the version code installed here.
 * RequestFactory.createRegisterRequest turns each into an AppRecord.
 */
public final class AppState {
    private final String packageName;
    private final int versionCode;

    /**
     * versionCode is -1 when the package is not installed.
     */
    public AppState(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
