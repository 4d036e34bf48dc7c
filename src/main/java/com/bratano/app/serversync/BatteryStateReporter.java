/*
 * Reads the sticky battery-changed broadcast once and reports charging state, plug type, charge
 * fraction and Wi-Fi availability to the metrics tracker.
 */
package com.bratano.app.serversync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

class BatteryStateReporter implements Runnable {
  final ServiceStartReceiver holder;
  final Context context;

  BatteryStateReporter(ServiceStartReceiver holder, Context context) {
    this.holder = holder;
    this.context = context;
  }

  @Override
  public void run() {
    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Passing a null receiver registers nothing and returns the current sticky
    // ACTION_BATTERY_CHANGED intent.
    Intent batteryStatus = context.registerReceiver(null, ifilter);

    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    // Full counts as charging, so a plugged, fully charged battery reports true.
    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                         status == BatteryManager.BATTERY_STATUS_FULL;

    int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    // Any plug value other than AC, USB or wireless, including -1 for a missing extra, stays
    // Unknown.
    String chargePlugStr = "Unknown";
    if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
      chargePlugStr = "AC";
    } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
      chargePlugStr = "USB";
    } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
      chargePlugStr = "Wireless";
    }

    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    // This is a fraction, not a percent: level 45 on scale 100 gives 0.45.
    float batteryPct = level / (float) scale;

    holder.service.mMetricsTracker.trackBatteryState(isCharging, chargePlugStr, batteryPct,
                                                     holder.service.mNetworkMonitor.isWifiAvailable());
  }
}
