// Stand-in for the ROM-only methods of the hidden "window" service (IWindowManager): the
// screenshot of the apps behind a window and whether the device has a navigation bar (the ROM's
// devices do).
package com.bratano.standin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.IWindowManager;

/**
 * Returns a blank bitmap, not the real service's screenshot, and ignores the token and display;
 * hasNavigationBar answers true on every device.
 */
public final class WindowService implements RomServices.Window {
    /** The "window" service: this plus the host's own window manager. */
    public IWindowManager asInterface(Object hostWindowManager) {
        return RomServices.proxy(IWindowManager.class, this, hostWindowManager);
    }

    @Override
    public Bitmap screenshotApplications(IBinder appToken, int displayId, int maxWidth, int maxHeight, boolean force565) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Bitmap.createBitmap(maxWidth > 0 ? maxWidth : metrics.widthPixels, maxHeight > 0 ? maxHeight : metrics.heightPixels,
                force565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }
}
