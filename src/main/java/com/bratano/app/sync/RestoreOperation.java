/*
 * Carries what one restore needs and reports: the descriptor given to the restore call, the temp
 * file to delete, the commit token being applied, the restore id that matches the completion, and
 * any conflict tokens it settles. All fields are final and set by the package-private constructor.
 * The package name and the listener go to SyncOperation.
 */
package com.bratano.app.sync;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.List;

/**
 * One platform restore of a package within a sync. The id is the package name, restoreId is the
 * restore id handed to the restore call and echoed back when it completes.
 */
public final class RestoreOperation extends SyncOperation {

    public final ParcelFileDescriptor descriptor;
    /**
     * The decrypted temp file to delete after the restore, or null when the blob was read directly.
     */
    public final File file;
    /**
     * Commit token of the change list being restored.
     */
    public final String sha;
    public final int restoreId;
    /**
     * Commit tokens this restore resolves, or null when it is not a conflict resolution.
     */
    public final List conflictShas;

    RestoreOperation(String packageName, ParcelFileDescriptor parcelFileDescriptor, File tempFile, String commitToken, int restoreId, List conflictTokens, SyncOperationListener syncOperationListener) {
        super(packageName, syncOperationListener);
        descriptor = parcelFileDescriptor;
        file = tempFile;
        sha = commitToken;
        this.restoreId = restoreId;
        conflictShas = conflictTokens;
    }

    public String toString()
    {
        // id and complete are inherited from SyncOperation; complete prints as YES or NO.
        return String.format("RestoreOp{pkg=%s complete=%s}", id, complete ? "YES" : "NO");
    }
}
