/*
 * Completion callback for the finish animation started by CastAttemptRunnable; it reaches the
 * activity through its parent and shows the first tutorial.
 */
package com.bratano.app.ui;

class CastRetryRunnable implements Runnable {
    final CastAttemptRunnable parent;

    CastRetryRunnable(CastAttemptRunnable castAttemptRunnable) {
        this.parent = castAttemptRunnable;
    }

    @Override
    public void run() {
        this.parent.activity.showTutorialOne();
    }
}
