/*
 * Refreshes the action bar's icon, title and color off the main thread, then applies them to the
 * activity's support action bar. doInBackground copies the values from the activity's
 * ActionBarPropertiesUtil into fields. onPostExecute, which AsyncTask runs afterwards on the UI
 * thread, writes them into the views. The activity is held weakly, so either step does nothing
 * once it is gone, and the finished task clears the activity's actionBarTask field.
 */
package com.bratano.app.deathstar;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.bratano.app.R;

import java.lang.ref.WeakReference;

class ActionBarUpdateTask extends AsyncTask<Void, Void, Void> {

    /**
     * Weak so a pending task does not keep the activity alive; each callback checks for null
     * before use.
     */
    private WeakReference<MainActivity> activityRef;
    private Drawable background;
    private String title;
    private int color;

    ActionBarUpdateTask(MainActivity activity) {
        this.activityRef = new WeakReference<MainActivity>(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        MainActivity activity = this.activityRef.get();
        if (activity != null) {
            ActionBarPropertiesUtil mActionBarPropertiesUtil = activity.mActionBarPropertiesUtil;
            // refresh must run before the getters so they return current values.
            mActionBarPropertiesUtil.refresh();

            this.background = mActionBarPropertiesUtil.getIcon();
            this.title = mActionBarPropertiesUtil.getTitle();
            this.color = mActionBarPropertiesUtil.getColor();

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {

        MainActivity activity =  this.activityRef.get();

        if (activity != null) {
            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            View actionBarView = actionBar.getCustomView();

            TextView textView = (TextView) actionBarView.findViewById(R.id.action_bar_text);
            textView.setText(this.title);

            // An animated drawable does not animate until started.
            if (this.background instanceof AnimationDrawable) {
                ((AnimationDrawable)this.background).start();
            }
            // The stacked and split bars get a plain color, while the main bar gets the icon
            // drawable.
            actionBar.setStackedBackgroundDrawable(new ColorDrawable(this.color));
            actionBar.setSplitBackgroundDrawable(new ColorDrawable(this.color));
            actionBar.setBackgroundDrawable(this.background);
            // Clears the activity's handle to this task once the update is applied; skipped if the
            // activity was collected.
            activity.actionBarTask = null;
        }
    }
}
