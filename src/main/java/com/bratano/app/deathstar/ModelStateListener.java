package com.bratano.app.deathstar;

import com.bratano.app.data.SyncGroupListener;
import com.bratano.app.data.SyncGroupRow;

/**
 * Moves the cloudify state of the model on sync group, store and progress events.
 */
class ModelStateListener implements SyncGroupListener {
    final MantleManager$Model model;

    ModelStateListener(MantleManager$Model model) {
        this.model = model;
    }

    @Override
    public void onSyncGroupStateChanged(SyncGroupRow syncgrouprow, String reason) {
        // Group changes only count while apps are found or being cloudified; in other states they
        // are ignored.
        if (model.state == CloudifyState.FOUND_APPS_FOR_CLOUDIFY || model.state == CloudifyState.CLOUDIFYING) {
            int cloudifyCount = model.mDatabaseHelper.getSyncGroupStore().countSyncCompleted();
            // With a target of 5, counts 1 to 4 update the progress and 5 hides it; a count of 0
            // changes nothing.
            if (cloudifyCount > 0 && cloudifyCount < model.totalCount) {
                // Some items are cloudified but not all; report the new count.
                model.updateState(CloudifyState.CLOUDIFYING, cloudifyCount, model.totalCount, model.foundCount);
            } else if (cloudifyCount == model.totalCount) {
                // Everything has been cloudified.
                model.applyState(CloudifyState.INVISIBLE);
            }
        }
    }

    @Override
    public void onStoreChanged() {
        // A change in the store resets the state.
        model.applyState(CloudifyState.INVISIBLE);
    }

    @Override
    public void onStoreError() {
        // Start looking again if nothing is currently shown.
        if (model.state == CloudifyState.INVISIBLE) {
            model.applyState(CloudifyState.LOOKING_FOR_CLOUDIFY);
        }
    }


    @Override
    public void onProgress(int whitelistedCount, int foundCount) {
        // While still looking, switch to showing the found counts.
        if (model.state == CloudifyState.LOOKING_FOR_CLOUDIFY) {
            // Progress starts at zero cloudified items.
            model.updateState(CloudifyState.FOUND_APPS_FOR_CLOUDIFY, 0, whitelistedCount, foundCount);
        }
    }
}
