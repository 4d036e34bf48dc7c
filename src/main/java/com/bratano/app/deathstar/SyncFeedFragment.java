/*
 * Shows the sync feed as a list. onCreate injects the MetricsTracker and creates the
 * SyncFeedAdapter that backs the list. onResume reloads the feed if it is stale and records a
 * screen view, and onDetach releases the adapter's listeners.
 */
package com.bratano.app.deathstar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratano.app.R;
import com.bratano.app.sync.MetricsTracker;

import javax.inject.Inject;

public class SyncFeedFragment extends android.support.v4.app.ListFragment {
    private SyncFeedAdapter feedAdapter;

    @Inject MetricsTracker mMetricsTracker;

    public static SyncFeedFragment newInstance() {
        SyncFeedFragment f = new SyncFeedFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DeathstarApplication) getActivity().getApplicationContext()).getObjectGraph().inject(this);
        feedAdapter = new SyncFeedAdapter(getActivity());
        setListAdapter(feedAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the view unattached, because the fragment manager adds the returned
        // view to the container itself.
        View v = inflater.inflate(R.layout.sync_feed_list, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load starts only when the last refresh is over a minute old.
        feedAdapter.refreshIfStale();
        mMetricsTracker.trackScreen("NextbitApp.SyncFeedFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // feedAdapter stays null until onCreate has run. unregisterListeners removes the
        // listeners added by the adapter's constructor.
        if (feedAdapter != null) {
            feedAdapter.unregisterListeners();
        }
    }
}
