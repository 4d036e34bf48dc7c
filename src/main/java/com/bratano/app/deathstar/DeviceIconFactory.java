/*
 * Builds a two-layer device avatar: a background drawable tinted with the device color, with a
 * tablet or phone glyph inset on top.
 */
package com.bratano.app.deathstar;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.bratano.app.R;
import com.bratano.app.shared.Device;
import com.bratano.app.shared.DeviceType;

public class DeviceIconFactory {

  public static LayerDrawable createDeviceIcon(
      Resources resources, Device device, int w, int h) {
    GradientDrawable colorBg =
        (GradientDrawable) resources.getDrawable(R.drawable.ic_appcast_phone_bg);
    // SRC_ATOP keeps the background's shape and replaces its color with the device color.
    colorBg.setColorFilter(device.getColor(), PorterDuff.Mode.SRC_ATOP);

    Drawable typeImage;
    if (device.getDeviceType() == DeviceType.TABLET) {
      typeImage = resources.getDrawable(R.drawable.ic_tablet);
    } else {
      typeImage = resources.getDrawable(R.drawable.ic_appcast_phone);
    }

    LayerDrawable layers = new LayerDrawable(new Drawable[] {colorBg, typeImage});
    // Each edge is inset by a fifth of that side. For a 100 by 80 icon the insets are 20 and 16,
    // leaving the glyph 60 by 48 in the middle; integer division drops any remainder.
    int insetW = w / 5;
    int insetH = h / 5;
    layers.setLayerInset(1, insetW, insetH, insetW, insetH);
    return layers;
  }
}
