/*
 * Adds the feedback email's attachments off the UI thread, then hands the intent back to
 * FeedbackSender to launch.
 */
package com.bratano.app.deathstar;

import android.content.Intent;
import android.os.AsyncTask;

class AttachLogsTask extends AsyncTask<Intent, Void, Void> {
    final FeedbackSender feedbackSender;
    private Intent intent;

    AttachLogsTask(FeedbackSender feedbackSender) {
        this.feedbackSender = feedbackSender;
    }

    @Override
    protected Void doInBackground(Intent... intents) {
        // Only the first intent passed to execute is used.
        intent = intents[0];
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, feedbackSender.collectAttachments());
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        feedbackSender.startIntent(intent);
    }
}
