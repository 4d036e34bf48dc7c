/*
 * Reloads the action bar icon and color off the main thread, then applies them to the activity's
 * action bar. The constructor injects the util from the application's object graph. doInBackground
 * refreshes the util and copies the icon and color into fields. onPostExecute, which AsyncTask
 * runs on the UI thread after doInBackground returns, reads those fields.
 */
package com.bratano.app.deathstar.data;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.bratano.app.deathstar.ActionBarPropertiesUtil;
import com.bratano.app.deathstar.DeathstarApplication;

import javax.inject.Inject;

/**
 * Updates the action bar background color and logo from the
 * current action bar properties.
 */
public class UpdateActionBarTask extends AsyncTask<Void, Void, Void> {
    @Inject ActionBarPropertiesUtil mActionBarPropertiesUtil;
    private final Activity activity;
    private Drawable logo;
    private int backgroundColor;

    public UpdateActionBarTask(Activity activity) {
        ((DeathstarApplication) activity.getApplicationContext()).getObjectGraph().inject(this);
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... properties) {
        mActionBarPropertiesUtil.refresh();
        logo = mActionBarPropertiesUtil.getIcon();
        backgroundColor = mActionBarPropertiesUtil.getColor();
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        ActionBar actionBar = activity.getActionBar();

        // An animated logo is started before it is set, so its frames play.
        if (logo instanceof AnimationDrawable) ((AnimationDrawable) logo).start();
        actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        // The stacked bar gets the same solid color as the main bar.
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(backgroundColor));
        actionBar.setLogo(logo);
    }
}
