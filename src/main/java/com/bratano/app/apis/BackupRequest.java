/*
 * Holds one queued job. Operation 0 is a backup and 1 a restore; descriptor is the backup output
 * or the restore input, and restores carry null dataTypes and token.
 */
package com.bratano.app.apis;

import android.os.ParcelFileDescriptor;

class BackupRequest {
    final BackupQueue outer;
    String packageName;
    int operation;
    int ident;
    String token;
    ParcelFileDescriptor descriptor;
    int[] dataTypes;

    BackupRequest(BackupQueue backupQueue, String packageName, int[] dataTypes, String token, ParcelFileDescriptor descriptor, int operation, int ident) {
        this.outer = backupQueue;
        this.packageName = packageName;
        this.dataTypes = dataTypes;
        this.token = token;
        this.descriptor = descriptor;
        this.operation = operation;
        this.ident = ident;
    }
}
