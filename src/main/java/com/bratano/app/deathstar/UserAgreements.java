/*
 * Picks the agreement version and the locations of the EULA and privacy pages for this device. The
 * regional variants are chosen once, in the constructor, from a system feature or the device's
 * display model. isCurrentVersion lets a stored version string be compared with the current one.
 */
package com.bratano.app.deathstar;

import android.content.Context;

public class UserAgreements {
  /**
   * Decided once at construction, so later changes to the feature or the model are not seen by
   * this instance.
   */
  private final boolean regional;
  private final String version;
  private final String localVersion;

  public UserAgreements(Context context) {
    this.version = "20141201";
    // Regional devices use the same eight-character prefix with a suffix.
    this.localVersion = this.version + "_en-IN";
    this.regional = isRegionalDevice(context);
  }

  public String getVersion() {
    return this.regional ? this.localVersion : this.version;
  }

  /**
   * Compares only the first eight characters. A null str is false. "20141201_en-IN" matches either
   * version, so the region suffix never matters.
   */
  public boolean isCurrentVersion(String str) {
    boolean z = false;
    if (str != null) {
      // A string shorter than eight characters becomes null, which equals() never matches. For
      // example, "2014" gives false.
      String substring = str.length() < 8 ? null : str.substring(0, 8);
      if (getVersion().substring(0, 8).equals(substring)) {
        z = true;
      }
    }
    return z;
  }

  public String getEulaUrl() {
    return this.regional
        ? "file:///android_asset/html/eula_en-IN.html"
        : "file:///android_asset/html/eula.html";
  }

  public String getPrivacyUrl() {
    return this.regional
        ? "file:///android_asset/html/privacy_en-IN.html"
        : "file:///android_asset/html/privacy.html";
  }

  /**
   * Regional if the system feature is present or the display model has the fixed prefix.
   */
  private boolean isRegionalDevice(Context context) {
    if (context.getPackageManager().hasSystemFeature("com.zenralia.juicytomato")) {
      return true;
    }
    // A null model counts as not regional.
    String model = DeviceNames.getDisplayModel();
    return model != null && model.startsWith("Micromax");
  }
}
