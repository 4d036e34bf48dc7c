/*
 * When run, shows the activity's progress indicator with the finishing text.
 */
package com.bratano.app.deathstar.tutorial;

import com.bratano.app.R;

class FinishingRunnable implements Runnable {
    final TutorialActivity activity;

    FinishingRunnable(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public void run() {
        this.activity.showProgress(this.activity.getString(R.string.verb_finishing));
    }
}
