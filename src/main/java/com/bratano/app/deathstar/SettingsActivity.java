/*
 * Settings screen that shows a SettingsFragment as its whole content and records a screen view on
 * each resume. It is registered on the app's Otto bus from onCreate until onDestroy. Any
 * CoordinatorService posted during that time is stored and returned by getCoordinatorService. The
 * getter returns null before such a post arrives and after onDestroy.
 */
package com.bratano.app.deathstar;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.bratano.app.serversync.CoordinatorService;
import com.bratano.app.sync.MetricsTracker;

import javax.inject.Inject;

public class SettingsActivity extends PreferenceActivity {
    private CoordinatorService coordinatorService;

    @Inject
    MetricsTracker mMetricsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject ourselves
        ((DeathstarApplication) getApplicationContext()).getObjectGraph().inject(this);

        // Register ourselves with the bus
        DeathstarApplication.getBus().register(this);

        // Replacing into android.R.id.content puts the fragment in the root content area, so the
        // activity needs no layout of its own.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Log the screen view for metrics tracking
        mMetricsTracker.trackScreen("Nextbit.SettingsActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister ourselves from the bus
        DeathstarApplication.getBus().unregister(this);
        // The service reference is cleared after unregistering, so it is not kept once the bus
        // stops delivering.
        this.coordinatorService = null;
    }

    @com.squareup.otto.Subscribe
    public void onCoordinatorServiceAvailable(CoordinatorService coordinatorService) {
        this.coordinatorService = coordinatorService;
    }

    public CoordinatorService getCoordinatorService() {
        return this.coordinatorService;
    }
}
