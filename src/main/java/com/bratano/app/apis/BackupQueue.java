/*
 * Runs backup and restore requests one at a time. Each enqueue call appends a BackupRequest under
 * the list's lock and, if it is the only entry, posts message 1 to dispatch it. The finished
 * request's callback posts message 2, which removes the head and dispatches the next one.
 */
package com.bratano.app.apis;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.bratano.app.agreements.BackupManagerWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackupQueue {
    final Context context;
    BackupManagerWrapper dispatcher;
    Handler handler;
    /**
     * Pending requests; index 0 is the one in progress, and it stays in the list until message 2
     * removes it.
     */
    List requests;

    public BackupQueue(Context context) {
        this.requests = Collections.synchronizedList(new ArrayList());
        // BackupQueueHandler's implicit Handler() super call binds it to the looper of the
        // constructing thread, so dispatch runs there.
        this.handler = new BackupQueueHandler(this);
        this.context = context;
        this.dispatcher = new BackupManagerWrapper();
    }

    // Operation 0 is a backup; message 1 starts the request at the head of the queue.
    void enqueueBackup(String packageName, int[] dataType, String userIdentifier, ParcelFileDescriptor output, int ident) {
        synchronized (this.requests) {
            this.requests.add(new BackupRequest(this, packageName, dataType, userIdentifier, output, 0, ident));
            // Size 1 means the list was empty, so nothing is running. Enqueuing A posts message 1
            // and starts it; enqueuing B then finds size 2 and waits for A's message 2 to start
            // it.
            if (this.requests.size() == 1) {
                this.handler.sendEmptyMessage(1);
            }
        }
    }

    // Operation 1 is a restore.
    void enqueueRestore(String packageName, ParcelFileDescriptor input, int ident) {
        synchronized (this.requests) {
            this.requests.add(new BackupRequest(this, packageName, null, null, input, 1, ident));
            if (this.requests.size() == 1) {
                this.handler.sendEmptyMessage(1);
            }
        }
    }

    boolean isProcessNotRunning(String packageName) {
        // True when no running process has exactly this name; the handler passes it as
        // shouldKillAfterBackup.
        boolean notRunning = true;
        for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (info.processName.equals(packageName)) {
                notRunning = false;
            }
        }
        return notRunning;
    }

    // Maps data type codes to the short names used by the backup service.
    String[] mapDataTypes(int[] dataTypes) {
        List<String> toRet = new ArrayList<String>();
        // Unknown codes are skipped and order is kept: {1, 3, 9} gives {"r", "db"}, and an empty
        // array gives an empty one.
        for (int type : dataTypes) {
            if (type == 1) {
                toRet.add("r");
            }
            if (type == 2) {
                toRet.add("f");
            }
            if (type == 3) {
                toRet.add("db");
            }
            if (type == 4) {
                toRet.add("sp");
            }
            if (type == 5) {
                toRet.add("c");
            }
            if (type == 6) {
                toRet.add("ef");
            }
        }
        return (String[])toRet.toArray(new String[toRet.size()]);
    }
}
