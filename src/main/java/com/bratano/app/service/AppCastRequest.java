/*
 * Holds the four values of one requested cast, set once in the constructor and read back through
 * package-private getters, so a request never changes after it is queued.
 */
package com.bratano.app.service;

/**
 * One app cast asked for by the user: which package (at which installed version) goes to which
 * device. AppCastService keeps it under the id of the sync that must finish before the cast.
 */
class AppCastRequest {
    private final String packageName;
    private final String deviceId;
    /**
     * The code and name are kept together so the cast can name the exact installed build that was
     * chosen.
     */
    private final int versionCode;
    private final String versionName;

    AppCastRequest(AppCastService service, String packageName, String deviceId, int versionCode,
            String versionName) {
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    String getPackageName() {
        return packageName;
    }

    String getDeviceId() {
        return deviceId;
    }

    int getVersionCode() {
        return versionCode;
    }

    String getVersionName() {
        return versionName;
    }
}
