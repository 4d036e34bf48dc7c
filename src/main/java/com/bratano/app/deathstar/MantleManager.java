/*
 * Shows or hides the banner view from two inputs: the model's state and local network-availability
 * broadcasts. The constructor injects mNetworkMonitor, finds the text and progress views inside
 * the given view, and wires the model callback and the receiver. start registers the receiver for
 * two actions, reads the current network state and starts the model. stop reverses both steps.
 * updateBanner draws the current model state and hides the whole banner whenever networkAvailable
 * is false.
 */
package com.bratano.app.deathstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratano.app.R;
import com.bratano.app.sync.NetworkMonitor;

import javax.inject.Inject;

public class MantleManager {

    private final View view;

    private final Context context;

    private final TextView bannerText;

    private final ProgressBar bannerProgress;

    private final BroadcastReceiver networkReceiver;

    private MantleManager$Model model;

    /**
     * Package-visible and set first in start, and updateBanner reads it before looking at the
     * model.
     */
    boolean networkAvailable;

    @Inject
    NetworkMonitor mNetworkMonitor;

    public MantleManager(Context context, View v) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);

        this.context = context;
        this.view = v;
        bannerText = (TextView) this.view.findViewById(R.id.banner_text_view);
        bannerProgress = (ProgressBar) this.view.findViewById(R.id.banner_progress_bar);
        model = new MantleManager$Model(this.context);
        model.setSyncListener(new MantleCallback(this));
        networkReceiver = new NetworkStateReceiver(this);
    }

    public void start() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action_sync_network_is_not_available");
        filter.addAction("action_sync_network_is_available");
        // LocalBroadcastManager only delivers broadcasts sent through it within this app's
        // process.
        LocalBroadcastManager.getInstance(context).registerReceiver(networkReceiver, filter);
        // Injection in the constructor must already have set mNetworkMonitor before this read.
        networkAvailable = mNetworkMonitor.isAnyNetworkAvailable();
        model.start();
    }

    public void stop() {
        model.stop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(networkReceiver);
    }

    /**
     * This reads the model's fields directly and changes views, so it must run on the UI thread.
     */
    final void updateBanner() {
        // Only if network is available
        if (networkAvailable) {
            switch(model.state) {
            case FOUND_APPS_FOR_CLOUDIFY:
                // totalCount and foundCount fill the string's two placeholders in that order. For
                // example, totalCount 10 and foundCount 3 give 10 and then 3.
                bannerText.setText(context.getString(R.string.banner_text_found, model.totalCount, model.foundCount));
                bannerText.setVisibility(View.VISIBLE);
                bannerProgress.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                break;
            case LOOKING_FOR_CLOUDIFY:
                bannerText.setText(context.getString(R.string.banner_text_looking));
                bannerText.setVisibility(View.VISIBLE);
                bannerProgress.setIndeterminate(true);
                bannerProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                        PorterDuff.Mode.SRC_ATOP);
                bannerProgress.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                break;
            case CLOUDIFYING:
                // A count of 0 or 1 uses the singular string, and 2 or more uses the plural one.
                if (model.cloudifyCount > 1) {
                    bannerText.setText(context.getString(R.string.banner_text_cloudifying, model.cloudifyCount));
                } else {
                    bannerText.setText(context.getString(R.string.banner_text_cloudifying_one, model.cloudifyCount));
                }
                bannerText.setVisibility(View.VISIBLE);
                bannerProgress.setIndeterminate(false);
                // The bar shows cloudifyCount out of totalCount. For example, 3 of 10 fills about
                // 30 percent of the bar.
                bannerProgress.setProgress(model.cloudifyCount);
                bannerProgress.setMax(model.totalCount);
                bannerProgress.getProgressDrawable().setColorFilter(Color.WHITE,
                        PorterDuff.Mode.SRC_ATOP);
                bannerProgress.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                break;
            // Any other state leaves the views as they are.
            case INVISIBLE:
                view.setVisibility(View.GONE);
                break;
                default:
                    // do nothing
                    break;
            }
        }
        // When network isn't available, always be hidden
        else{
            view.setVisibility(View.GONE);
        }
    }
}
