/*
 * Reacts to screen and unlock broadcasts for the coordinator. For screen on and off it records the
 * state in metrics, then posts the matching runnable to the service handler, so the follow-up work
 * runs on that handler's thread instead of inside onReceive.
 */
package com.bratano.app.serversync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
  final CoordinatorService service;

  ScreenStateReceiver(CoordinatorService service) {
    this.service = service;
  }

  public void onReceive(Context context, Intent intent) {
    // No signed-in account means every broadcast, including USER_PRESENT, is ignored and nothing
    // is tracked.
    if(this.service.mSignInHandler.getSelectedAccount() != null) {
      if("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
        this.service.mMetricsTracker.trackScreenState(true);
        this.service.handler.post(new ScreenOnRunnable(this));
      } else if("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
        this.service.mMetricsTracker.trackScreenState(false);
        this.service.handler.post(new ScreenOffRunnable(this));
      } else if("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
        this.service.handler.post(new UserPresentRunnable(this));
      }
    }

  }
}
