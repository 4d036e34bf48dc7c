package com.bratano.app.deathstar;

import com.bratano.app.data.SyncGroupListener;
import com.bratano.app.data.SyncGroupRow;

/**
 * Moves the cloudify state of the model on sync group, store and progress events.
 */
class ModelStateListener implements SyncGroupListener {
    final MantleManager.Model model;

    ModelStateListener(MantleManager.Model model) {
        this.model = model;
    }

    @Override
    public void onSyncGroupStateChanged(SyncGroupRow syncgrouprow, String status) {
        // Group changes only count while apps are found or being cloudified; in other states they
        // are ignored.
        if (model.state == CloudifyState.FOUND_APPS_FOR_CLOUDIFY || model.state == CloudifyState.CLOUDIFYING) {
            int cloudifyCount = model.mDatabaseHelper.getSyncGroupTable().getCloudifiedCount();
            // With a target of 5, counts 1 to 4 update the progress and 5 hides it; a count of 0
            // changes nothing.
            if (cloudifyCount > 0 && cloudifyCount < model.targetCount) {
                // Some items are cloudified but not all; report the new count.
                model.updateProgress(CloudifyState.CLOUDIFYING, cloudifyCount, model.targetCount, model.targetSize);
            } else if (cloudifyCount == model.targetCount) {
                // Everything has been cloudified.
                model.setState(CloudifyState.INVISIBLE);
            }
        }
    }

    @Override
    public void onStoreChanged() {
        // A change in the store resets the state.
        model.setState(CloudifyState.INVISIBLE);
    }

    @Override
    public void onStoreError() {
        // Start looking again if nothing is currently shown.
        if (model.state == CloudifyState.INVISIBLE) {
            model.setState(CloudifyState.LOOKING_FOR_CLOUDIFY);
        }
    }


    @Override
    public void onProgress(int currentFileCount, int totalFileCount) {
        // While still looking, switch to showing the found counts.
        if (model.state == CloudifyState.LOOKING_FOR_CLOUDIFY) {
            // Progress starts at zero cloudified items.
            model.updateProgress(CloudifyState.FOUND_APPS_FOR_CLOUDIFY, 0, currentFileCount, totalFileCount);
        }
    }
}
