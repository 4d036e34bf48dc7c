package com.bratano.app.sync;

import android.os.ParcelFileDescriptor;

import com.bratano.app.data.SyncMode;

import java.io.File;

public final class BackupOperation extends SyncOperation {
    
    public final ParcelFileDescriptor descriptor;
    public final File file;
    public final int mode;
    public final int flags;
    public final SyncMode source;
    private volatile boolean cancelled;

    /**
     * file must be non-null; the descriptor and syncMode are stored unchecked. super runs first,
     * so a null listener fails before a null file.
     */
    BackupOperation(ParcelFileDescriptor parcelFileDescriptor, File file1, String packageName, int flag2, int flag3, SyncMode syncMode, SyncOperationListener syncOperationListener) {
        super(packageName, syncOperationListener);

        if (file1 == null) {
            throw new IllegalArgumentException("null not allowed!");
        } else {
            descriptor = parcelFileDescriptor;
            file = file1;
            mode = flag2;
            flags = flag3;
            source = syncMode;
            cancelled = false;
        }
    }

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
     * Cancelled and complete are independent flags, and either one ends pending. A backup can be
     * both.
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
        return String.format("BackupOp{pkg=%s cancelled=%s complete=%s}", id, cancelled ? "YES" : "NO", complete ? "YES" : "NO");
    }
}
