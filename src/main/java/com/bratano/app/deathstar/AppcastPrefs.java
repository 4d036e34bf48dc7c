/*
 * Keeps one flag in the private "SyncPrefs" preferences that records whether the appcast has been
 * shown. It reads false until markShown is called.
 */
package com.bratano.app.deathstar;

import android.content.Context;
import android.content.SharedPreferences;

public class AppcastPrefs {
  private final SharedPreferences prefs;

  public AppcastPrefs(Context context) {
    this.prefs = context.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
  }

  public boolean isShown() {
    return this.prefs.getBoolean("AppcastBluesClues", false);
  }

  public void markShown() {
    // apply updates the in-memory value at once and writes it to disk in the background.
    this.prefs.edit().putBoolean("AppcastBluesClues", true).apply();
  }
}
