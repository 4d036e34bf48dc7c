/*
 * Holds one backup job's descriptor, file, backup id, uid and source, and adds a cancelled flag on
 * top of SyncOperation's completion flag. Cancelling and finishing both notify the listener passed
 * to the constructor, and SyncEventState.addBackup passes itself as that listener. Callers read
 * the fields directly; the id from the superclass holds the package name.
 */
package com.bratano.app.sync;

import android.os.ParcelFileDescriptor;

import com.bratano.app.data.SyncMode;

import java.io.File;

public final class BackupOperation extends SyncOperation {
    
    public final ParcelFileDescriptor descriptor;
    public final File file;
    public final int backupId;
    public final int uid;
    public final SyncMode source;
    /**
     * Volatile, so isCancelled and isPending see a cancel made on another thread without any
     * locking.
     */
    private volatile boolean cancelled;

    BackupOperation(ParcelFileDescriptor parcelFileDescriptor, File file, String packageName, int backupId, int uid, SyncMode syncMode, SyncOperationListener syncOperationListener) {
        super(packageName, syncOperationListener);

        // Only the file is checked here; a null descriptor or package name gets through.
        if (file == null) {
            throw new IllegalArgumentException("null not allowed!");
        } else {
            descriptor = parcelFileDescriptor;
            this.file = file;
            this.backupId = backupId;
            this.uid = uid;
            source = syncMode;
            cancelled = false;
        }
    }

    /**
     * Cancelling doesn't set complete, so a cancelled operation still reports isComplete as false,
     * and callers test both flags.
     */
    public void cancel()
    {
        cancelled = true;
        listener.onChanged(this, id);
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Pending means neither cancelled nor complete; SyncEventState.updateDoneState counts only
     * pending backups as unfinished.
     */
    public boolean isPending()
    {
        return !cancelled && !complete;
    }

    public SyncMode getSource()
    {
        return source;
    }

    public String toString()
    {
        // The pkg printed is the id, which holds the package name, not backupId.
        return String.format("BackupOp{pkg=%s cancelled=%s complete=%s}", id, cancelled ? "YES" : "NO", complete ? "YES" : "NO");
    }
}
