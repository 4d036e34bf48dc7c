package com.bratano.app.deathstar;

/**
 * Changes nothing in the UI; visibility is sent as "true" or "false".
 */
class MenuVisibilityListener implements android.support.v7.app.ActionBar.OnMenuVisibilityListener {
    final MainActivity activity;

    MenuVisibilityListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onMenuVisibilityChanged(boolean isVisible) {
        // Track any time the action bar menu is opened or closed for analytics.
        activity.mMetricsTracker.trackEvent("ActionBarMenu", String.valueOf(isVisible));
    }
}
