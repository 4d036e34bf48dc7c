package com.bratano.app;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;

import com.bratano.standin.RomServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's ActivityManagerNative.getDefault() with the ROM's process observer registration
 * (stand-in com.bratano.standin.ProcessObserverService). Named in robolectric.properties.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class RomActivityManagerNative {
    @Implementation
    protected static IActivityManager getDefault() {
        RomServices rom = RomServices.current();
        // current() is null until a RomServices has been created, so early callers get the
        // unwrapped service.
        return rom == null ? ActivityManager.getService() : rom.processObservers.asInterface(ActivityManager.getService());
    }
}
