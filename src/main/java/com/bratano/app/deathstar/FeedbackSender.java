/*
 * Assembles and launches a feedback email that carries diagnostic files. sendFeedback builds an
 * ACTION_SEND_MULTIPLE intent and passes it to AttachLogsTask, which calls collectAttachments on a
 * background thread and then startIntent. collectAttachments gathers content URIs for the
 * shared-preference files, the SyncDb database and the log_files directory. It first runs
 * dumpDiagnostics, which writes a fresh thread dump and logcat into that directory. startIntent
 * shows a toast instead of throwing when no activity accepts the intent.
 */
package com.bratano.app.deathstar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bratano.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

final class FeedbackSender {

    private Context context;

    FeedbackSender(Context context) {
        this.context = context;
    }

    void sendFeedback() {
        String[] to = {"beta-feedback@feedback.example"};
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        // NEW_TASK lets the intent start from a Context that is not an Activity.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));

        // Restricting the intent to one package means devices without it raise
        // ActivityNotFoundException, which startIntent handles.
        emailIntent.setPackage("com.google.android.gm");

        // The attachments are added asynchronously, and the intent is launched only after the task
        // finishes.
        new AttachLogsTask(this).execute(emailIntent);

    }

    void startIntent(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException activityException) {
            Toast.makeText(context, context.getString(R.string.feedback_no_gmail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a raw list of content Uris from the app's FileProvider authority, so the receiving
     * app can read private files it could not open by path. AttachLogsTask calls it off the UI
     * thread.
     */
    final ArrayList collectAttachments() {
        ArrayList uris = new ArrayList();

        // Attach Shared Preferences
        // The app's own data folder (it is /data/data/<package> only for the device's first user).
        String preferenceDir = context.getApplicationInfo().dataDir + "/shared_prefs/";
        File prefs = new File(preferenceDir);
        for (File file : prefs.listFiles()) {
            Uri uri = FileProvider.getUriForFile(context, "com.bratano.app.provider", file);
            uris.add(uri);
        }

        // Attach Sync Db
        File syncDb = context.getDatabasePath("SyncDb");
        Uri syncDbUri = FileProvider.getUriForFile(context, "com.bratano.app.provider", syncDb);
        uris.add(syncDbUri);

        // Attach Logs
        dumpDiagnostics();
        File log = new File(context.getFilesDir().getPath() + "/log_files/");

        if (log.exists()) {
            for (File file : log.listFiles()) {
                Uri uri = FileProvider.getUriForFile(context, "com.bratano.app.provider", file);
                uris.add(uri);
            }
        }

        return uris;
    }

    private void dumpDiagnostics() {
        File dir = new File(context.getFilesDir().getPath() + "/log_files/");
        // mkdir creates only the final log_files segment; getFilesDir supplies the parent.
        if (!dir.exists()) {
            dir.mkdir();
        }
        writeThreadDump(dir);
        writeLogcat(dir);
    }

    private void writeLogcat(final File dir) {
        // get logcat
        Process process = null;
        try {
            // -d makes logcat print the current buffer and exit, so the read loop below ends
            // instead of following the log.
            process = Runtime.getRuntime().exec("logcat -d -v time threadtime");
        } catch (IOException e) {
            // If the process cannot start, no logcat file is written and attachment collection
            // continues.
            return;
        }
        // output to file
        File logcatfile = new File(dir.getPath() + "/logcat");

        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
             FileOutputStream fout = new FileOutputStream(logcatfile)) {
            String content;
            // readLine strips line endings, so each line gets a newline written back; bytes use
            // the platform default charset.
            while ((content = bufferedReader.readLine()) != null) {
                fout.write(content.getBytes());
                fout.write("\n".getBytes());
            }
        } catch (FileNotFoundException e) {
            // Do nothing
        } catch (IOException e) {
            // Do Nothing
        }
    }

    private void writeThreadDump(final File dir) {
        // log threads
        StringBuilder sb = new StringBuilder();

        // A snapshot of every live thread's stack at the time of the call; the map's iteration
        // order is unspecified, so thread order in the file can vary.
        Map<Thread, StackTraceElement[]> threaddata = Thread.getAllStackTraces();
        for (Thread thread : threaddata.keySet()) {
            sb.append("Thread :: " + thread.getName());
            sb.append("\n------------------\n");
            StackTraceElement[] elements = threaddata.get(thread);
            for (int i = 0; i < elements.length; i++) {
                sb.append(elements[i]).append("\n");
            }
            sb.append("\n\n");
        }

        // FileOutputStream without append truncates, so each dump replaces the previous file, as
        // the logcat file does.
        File threaddumpfile = new File(dir.getPath() + "/threadFiles");

        try (FileOutputStream fout = new FileOutputStream(threaddumpfile)) {
            fout.write(sb.toString().getBytes());
        } catch (FileNotFoundException e) {
            // Do nothing
        } catch (IOException e) {
            // Do Nothing
        }
    }


}
