/*
 * Keeps the pending_backup table, one row per sync group name, with the sync mode stored as its
 * enum ordinal. Callers queue names, check for one or fetch one, and delete it when done.
 * Insertion is atomic per call and skips names already queued.
 */
package com.bratano.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.List;

/**
 * Dao to encapsulate the database queries used for querying and editing pending backup entries.
 */
public class PendingBackupDao {
    private final DatabaseHelper mDatabaseHelper;

    PendingBackupDao(DatabaseHelper databaseHelper) {
        this.mDatabaseHelper = databaseHelper;
    }

    /**
     * Runs all inserts in one transaction. If any insert fails, the SyncException skips
     * setTransactionSuccessful, so endTransaction rolls back every row added by this call. An
     * empty list commits nothing.
     */
    public void insertPendingBackups(List apps, SyncMode syncMode) throws SyncException {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {

            for (String packagename : (List<String>) apps) {
                try (Cursor cursor = db.query("pending_backup", null, "SyncGroupName=?", new String[]{packagename}, null, null, null)) {
                    // A name already present keeps its existing row and mode, so queueing the same
                    // app twice, or with a different mode, adds nothing.
                    if (cursor.getCount() == 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("SyncGroupName", packagename);
                        // Stored as an ordinal, so reordering SyncMode constants changes the
                        // meaning of rows already saved.
                        contentValues.put("backup_type", syncMode.ordinal());
                        long insert = db.insert("pending_backup", null, contentValues);
                        if (insert == -1) {
                            throw new SyncException("appPendingBackupPackage() Unable to insert value into database for packagename: " + packagename);
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int deletePendingBackup(String packagename) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when the name was not queued.
        return db.delete("pending_backup", "SyncGroupName=?", new String[]{packagename});
    }

    /**
     * Returns the first row of the pending backup table in a Pair, containing the packagename
     * in the first position, and the syncmode in the second value.
     * */
    public Pair getFirstPendingBackup() {
        // A limit of "1" with no order-by clause returns whichever row SQLite scans first, or null
        // when the table is empty.
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        try (Cursor cursor = db.query("pending_backup",
                new String[]{"SyncGroupName", "backup_type"},
                null,
                null,
                null,
                null,
                null,
                "1")) {
            if (cursor.moveToFirst()) {
                String packagename = cursor.getString(cursor.getColumnIndex("SyncGroupName"));
                // Maps the stored ordinal back through SyncMode.values(), the reverse of
                // insertPendingBackups.
                SyncMode syncMode = SyncMode.values()[cursor.getInt(cursor.getColumnIndex("backup_type"))];
                return new Pair<>(packagename, syncMode);
            }
        }

        return null;
    }

    public boolean hasPendingBackup(String packagename) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        try (Cursor cursor = db.query("pending_backup", null, "SyncGroupName=?", new String[]{packagename}, null, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }
}
