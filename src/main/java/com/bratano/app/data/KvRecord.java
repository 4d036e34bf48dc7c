/*
 * Holds one kv_record row: namespace id, key and value bytes, and a pending-upload flag. It is
 * built directly or read from a cursor.
 */
package com.bratano.app.data;

import android.database.Cursor;

public class KvRecord {
    private final int namespaceId;
    private final byte[] key;
    private final boolean pendingUpload;
    private final byte[] value;

    /**
     * Any pendingUpload above zero counts as pending; 0 or a negative value does not.
     */
    public KvRecord(int namespaceId, byte[] key, byte[] value, int pendingUpload) {
        this.namespaceId = namespaceId;
        this.key = key;
        this.value = value;
        this.pendingUpload = pendingUpload > 0;
    }

    /**
     * Reads the cursor's current row, so the cursor must already sit on a row that includes all
     * four columns.
     */
    public static KvRecord fromCursor(Cursor cursor) {
        return new KvRecord(cursor.getInt(cursor.getColumnIndex("namespace_id")), cursor.getBlob(cursor.getColumnIndex("k")), cursor.getBlob(cursor.getColumnIndex("v")), cursor.getInt(cursor.getColumnIndex("pending_upload")));
    }

    public int getNamespaceId() {
        return this.namespaceId;
    }

    public byte[] getKey() {
        return this.key;
    }

    public byte[] getValue() {
        return this.value;
    }

    public boolean isPendingUpload() {
        return this.pendingUpload;
    }
}
