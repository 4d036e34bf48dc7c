/*
 * Persists key/value records per namespace in kv_record, each with a flag marking it as awaiting
 * upload, plus one cursor string per namespace in kv_cursor. Writes through saveRecord are flagged
 * pending, loadPendingRecords and loadPendingNamespaceIds find what still awaits upload, and
 * clearPendingUpload resets the flag one namespace at a time. createTables must run before any
 * read or write, and dropTables removes both tables.
 */
package com.bratano.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KvStore {
    private final DatabaseHelper helper;

    public KvStore(DatabaseHelper syncDatabaseHelper) {
        this.helper = syncDatabaseHelper;
    }

    public void createTables(SQLiteDatabase database) {
        // The composite primary key allows one row per key within a namespace, while the same key
        // bytes may exist in different namespaces. Neither table may already exist, since no IF
        // NOT EXISTS is used.
        database.execSQL("CREATE TABLE kv_record ( namespace_id INTEGER,k BLOB,v BLOB,pending_upload INTEGER, PRIMARY KEY (namespace_id,k));");
        database.execSQL("CREATE TABLE kv_cursor ( namespace_id INTEGER PRIMARY KEY,cursor TEXT);");
    }

    public void dropTables(SQLiteDatabase database) {
        // IF EXISTS lets this run when the tables were never created.
        database.execSQL("DROP TABLE IF EXISTS kv_record");
        database.execSQL("DROP TABLE IF EXISTS kv_cursor");
    }

    public void saveRecord(int namespaceId, byte[] key, byte[] value) {
        // A record written through this method is always stored with pending_upload set, so it
        // shows up in loadPendingRecords.
        saveRecords(Collections.singletonList(new KvRecord(namespaceId, key, value, 1)));
    }

    /**
     * Writes all records in one transaction, so a throw part way leaves none of them stored. The
     * caller sets each record's pending flag, and records with it false are stored as not pending.
     */
    public void saveRecords(List<KvRecord> list) {
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues(4);
            for (KvRecord kvRecord : list) {
                contentValues.clear();
                contentValues.put("namespace_id", Integer.valueOf(kvRecord.getNamespaceId()));
                contentValues.put("k", kvRecord.getKey());
                contentValues.put("v", kvRecord.getValue());
                // The Boolean is stored as 1 or 0, which is what the pending_upload = 1 filters
                // below match.
                contentValues.put("pending_upload", Boolean.valueOf(kvRecord.isPendingUpload()));
                // replace deletes any row with the same namespace_id and k and inserts this one,
                // so value and pending flag are both overwritten.
                writableDatabase.replace("kv_record", null, contentValues);
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    // Clears the pending flag of every record in the namespace; the list is not consulted
    public void clearPendingUpload(int namespaceId, List<?> list) {
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            String[] selectionArgs = new String[]{String.valueOf(namespaceId)};
            ContentValues contentValues = new ContentValues();
            contentValues.put("pending_upload", Integer.valueOf(0));
            // One update covers the whole namespace; a namespace with no records updates zero rows
            // without error.
            writableDatabase.update("kv_record", contentValues, "namespace_id= ?", selectionArgs);
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Returns every record of the namespace, pending or not; the null column list selects all
     * columns, which fromCursor needs.
     */
    public List<KvRecord> loadRecords(int namespaceId) {
        String valueOf = String.valueOf(namespaceId);
        List<KvRecord> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        String[] selectionArgs = new String[]{valueOf};
        Cursor query = readableDatabase.query("kv_record", null, "namespace_id= ?", selectionArgs, null, null, null);
        try {
            while (query.moveToNext()) {
                arrayList.add(KvRecord.fromCursor(query));
            }
            return arrayList;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Scans all namespaces for records whose flag is exactly 1.
     */
    public List<KvRecord> loadPendingRecords() {
        List<KvRecord> arrayList = new ArrayList<>();
        Cursor query = this.helper.getReadableDatabase().query("kv_record", null, "pending_upload = 1", null, null, null, null);
        try {
            while (query.moveToNext()) {
                arrayList.add(KvRecord.fromCursor(query));
            }
            return arrayList;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    public Set<Integer> loadPendingNamespaceIds() {
        Set<Integer> hashSet = new HashSet<>();
        // Only namespace_id is fetched, and the set collapses duplicates: pending records (1,a),
        // (1,b), (2,c) give {1, 2}.
        Cursor query = this.helper.getReadableDatabase().query("kv_record", new String[]{"namespace_id"}, "pending_upload = 1", null, null, null, null);
        try {
            while (query.moveToNext()) {
                hashSet.add(Integer.valueOf(query.getInt(query.getColumnIndex("namespace_id"))));
            }
            return hashSet;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    public void saveCursor(int namespaceId, String cursor) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("namespace_id", Integer.valueOf(namespaceId));
        contentValues.put("cursor", cursor);
        // replace on the namespace_id primary key overwrites the previous cursor, keeping one per
        // namespace.
        this.helper.getWritableDatabase().replace("kv_cursor", null, contentValues);
    }

    /**
     * Returns null when the namespace has no stored cursor.
     */
    public String loadCursor(int namespaceId) {
        String str = null;
        String valueOf = String.valueOf(namespaceId);
        SQLiteDatabase readableDatabase = this.helper.getReadableDatabase();
        String[] selectionArgs = new String[]{valueOf};
        String[] columns = new String[]{"cursor"};
        Cursor query = readableDatabase.query("kv_cursor", columns, "namespace_id= ?", selectionArgs, null, null, null);
        try {
            if (query.moveToFirst()) {
                str = query.getString(query.getColumnIndex("cursor"));
            }
            return str;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }
}
