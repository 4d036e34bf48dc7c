/*
 * Starts one action-bar update task when the screen is created and cancels it as soon as the
 * screen pauses; the task is not started again on resume, since only onCreate creates it.
 */
package com.bratano.app.deathstar;

import android.app.Activity;
import android.os.Bundle;

import com.bratano.app.R;
import com.bratano.app.deathstar.data.UpdateActionBarTask;

/**
 * Shows help text about deactivated apps and updates the ActionBar.
 */
public class DeactivatedAppsHelpActivity extends Activity {

    private UpdateActionBarTask updateTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deactivated_apps_help);

        updateTask = new UpdateActionBarTask(this);
        updateTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (updateTask != null) {
            updateTask.cancel(true);
        }
    }
}
