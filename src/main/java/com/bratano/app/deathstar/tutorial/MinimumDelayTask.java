package com.bratano.app.deathstar.tutorial;

import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * Holds the flow until at least 2 seconds have passed since startTime, then lets the activity
 * proceed.
 */
class MinimumDelayTask extends AsyncTask<Void, Void, Void> {
    final TutorialActivity activity;
    private final long startTime;

    MinimumDelayTask(TutorialActivity tutorialActivity, long startTime) {
        super();
        this.activity = tutorialActivity;
        this.startTime = startTime;
        this.activity.asyncTasks.add(this);
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        // Waits until at least 2 seconds have passed since the start time
        long remaining = 2000 - (SystemClock.elapsedRealtime() - this.startTime);
        // Example: a start 500 ms ago leaves 1500 ms. At 2000 ms or more, the loop is skipped.
        while (remaining > 0) {
            try {
                // The extra 5 ms means one sleep usually covers the whole wait. An interrupt just
                // recomputes the time left.
                Thread.sleep(remaining + 5, 0);
            } catch (InterruptedException e) {
            }
            remaining = 2000 - (SystemClock.elapsedRealtime() - this.startTime);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void voidR) {
        this.activity.asyncTasks.remove(this);
        // The delay is over, so the tutorial proceeds to the main screen.
        this.activity.finishTutorial(true);
    }
}
