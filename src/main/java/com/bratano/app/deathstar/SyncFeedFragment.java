package com.bratano.app.deathstar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratano.app.R;
import com.bratano.app.sync.MetricsTracker;

import javax.inject.Inject;

public class SyncFeedFragment extends android.support.v4.app.aq {
    private SyncFeedAdapter feedAdapter;

    @Inject MetricsTracker mMetricsTracker;

    /**
     * Always given an empty argument bundle.
     */
    public static SyncFeedFragment newInstance() {
        SyncFeedFragment f = new SyncFeedFragment();
        Bundle args = new Bundle();
        f.g(args);
        return f;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        ((DeathstarApplication) h().getApplicationContext()).getObjectGraph().inject(this);
        // The adapter begins loading and registers its listeners as soon as it is built.
        feedAdapter = new SyncFeedAdapter(h());
        a(feedAdapter);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sync_feed_list, container, false);
        return v;
    }

    @Override
    public void p() {
        super.p();
        // Reloads only if more than a minute has passed since lastRefreshTime.
        feedAdapter.refreshIfStale();
        mMetricsTracker.trackScreen("NextbitApp.SyncFeedFragment");
    }

    @Override
    public void b() {
        super.b();
        // feedAdapter stays null until a(Bundle) has run. unregisterListeners removes the
        // listeners added by the adapter's constructor.
        if (feedAdapter != null) {
            feedAdapter.unregisterListeners();
        }
    }
}
