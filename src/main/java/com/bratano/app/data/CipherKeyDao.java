/*
 * Keeps one row per user id in the cipher_key table, holding a key blob, a status text and a
 * default cipher suite number stored as text. Writers call ensureRow first to insert an all-null
 * row if none exists, then update columns in it, and setKey also marks the row UNLOCKED. getKey
 * and getDefaultCipherSuite read only UNLOCKED rows, so a suite set before any key stays invisible
 * until setKey runs. createTable, dropTable and upgradeTable use the database passed in, while the
 * other methods open it through the helper.
 */
package com.bratano.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bratano.CipherSuite;

public class CipherKeyDao {

    private final DatabaseHelper dbHelper;

    public CipherKeyDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * user_id is the primary key, so there is at most one row per user; the other three columns
     * may hold null.
     */
    public void createTable(SQLiteDatabase db) {
        String createTable = "CREATE TABLE IF NOT EXISTS %s ( %s TEXT PRIMARY KEY," +
                "%s TEXT," +
                "%s BLOB NULL," +
                "%s TEXT NULL);";

        String createTableSql = String.format(createTable, Field.TABLE_NAME,
                Field.USER_ID,
                Field.STATUS,
                Field.KEY,
                Field.DEFAULT_CIPHER_SUITE);

        db.execSQL(createTableSql);

    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Field.TABLE_NAME);
    }

    /**
     * Each block matches one exact oldVersion. Going from 22 to 23 adds the status column and sets
     * every existing row to UNLOCKED, so keys stored before the column existed are still returned
     * by getKey.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 22 && newVersion >= 23) {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", Field.TABLE_NAME, Field.STATUS));
            db.execSQL(String.format("UPDATE %s SET %s = \"%s\"", Field.TABLE_NAME, Field.STATUS, CipherKeyStatus.UNLOCKED.getValue()));
        }

        if (oldVersion == 36 && newVersion >= 37) {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", Field.TABLE_NAME, Field.DEFAULT_CIPHER_SUITE));
        }
    }

    /**
     * Checks with a read query and inserts only when no row matches, leaving status, key and suite
     * null; without this the updates that follow would change zero rows for a new user.
     */
    private void ensureRow(String userId) {
        String selectSql = String.format("%s = ?", Field.USER_ID);
        String[] selectArgs = new String[]{userId};
        boolean rowExists = false;
        try (Cursor cursor = dbHelper.getReadableDatabase().query(Field.TABLE_NAME, null, selectSql, selectArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                rowExists = true;
            }
        }

        if (!rowExists) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Field.USER_ID, userId);
            contentValues.putNull(Field.STATUS);
            contentValues.putNull(Field.KEY);
            contentValues.putNull(Field.DEFAULT_CIPHER_SUITE);

            dbHelper.getWritableDatabase().insert(Field.TABLE_NAME, null, contentValues);
        }
    }

    public void setKey(String userId, byte[] key) {
        ensureRow(userId);
        // A null key is stored as an empty blob, so getKey then returns a zero-length array rather
        // than null.
        if (key == null) {
            key = new byte[0];
        }
        ContentValues contentValues = new ContentValues();
        // Setting UNLOCKED here is what makes the row visible to getKey and getDefaultCipherSuite.
        contentValues.put(Field.STATUS, CipherKeyStatus.UNLOCKED.getValue());
        contentValues.put(Field.KEY, key);

        String selection = String.format("%s = ?", Field.USER_ID);
        String[] selectionArgs = new String[]{userId};

        if (0 > dbHelper.getWritableDatabase().update(Field.TABLE_NAME, contentValues, selection, selectionArgs)) {
            throw new SQLException("Unable to insert the row in the db");
        }
    }

    /**
     * The suite goes in as its number written as text, and null clears it; the status column is
     * left as it was.
     */
    public void setDefaultCipherSuite(String userId, CipherSuite cipherSuite) {
        ensureRow(userId);
        ContentValues contentValues = new ContentValues();
        if (cipherSuite == null) {
            contentValues.putNull(Field.DEFAULT_CIPHER_SUITE);
        } else {
            contentValues.put(Field.DEFAULT_CIPHER_SUITE, Integer.toString(cipherSuite.getNumber()));
        }

        String selection = String.format("%s = ?", Field.USER_ID);
        String[] selectionArgs = new String[]{userId};

        if (0 > dbHelper.getWritableDatabase().update(Field.TABLE_NAME, contentValues, selection, selectionArgs)) {
            throw new SQLException("Unable to insert the row in the db");
        }
    }

    /**
     * Removes the user's row, so later reads find no key and getStatus returns UNKNOWN.
     */
    public void deleteRow(String userId) {
        String selection = String.format("%s = ?", Field.USER_ID);
        String[] selectionArgs = new String[]{userId};
        if (0 > dbHelper.getWritableDatabase().delete(Field.TABLE_NAME, selection, selectionArgs)) {
            throw new SQLException("Unable to remove row");
        }
    }

    /**
     * Returns null when no row exists for the user or its status is not UNLOCKED.
     */
    public byte[] getKey(String userId) {
        String selectSql = String.format("%s = ? AND %s = ?", Field.USER_ID, Field.STATUS);
        String[] selectArgs = new String[]{userId, CipherKeyStatus.UNLOCKED.getValue()};

        byte[] blob = null;

        try (Cursor cursor = dbHelper.getReadableDatabase().query(Field.TABLE_NAME, null, selectSql, selectArgs, null, null, null)) {

            if (cursor.moveToFirst()) {
                blob = cursor.getBlob(cursor.getColumnIndex(Field.KEY));
            }
        }

        return blob;
    }

    public CipherSuite getDefaultCipherSuite(String userId) {
        String selectSql = String.format("%s = ? AND %s = ?", Field.USER_ID, Field.STATUS);
        String[] selectArgs = new String[]{userId, CipherKeyStatus.UNLOCKED.getValue()};

        CipherSuite rtn = null;

        try (Cursor cursor = dbHelper.getReadableDatabase().query(Field.TABLE_NAME, null, selectSql, selectArgs, null, null, null)) {

            if (cursor.moveToFirst()) {
                // null when no suite is stored or the row is not UNLOCKED. A code that forNumber
                // does not recognise becomes UNKNOWN_CIPHER_SUITE, and text that is not a number
                // makes parseInt throw.
                String dbValue = cursor.getString(cursor.getColumnIndex(Field.DEFAULT_CIPHER_SUITE));
                if (dbValue != null) {
                    rtn = CipherSuite.forNumber(Integer.parseInt(dbValue));
                    if (rtn == null) {
                        rtn = CipherSuite.UNKNOWN_CIPHER_SUITE;
                    }
                }
            }
        }

        return rtn;
    }

    /**
     * A missing row gives UNKNOWN; a row made by ensureRow whose status is still null gives null
     * from fromValue.
     */
    public CipherKeyStatus getStatus(String userId) {
        CipherKeyStatus status;

        if (userId == null) {
            throw new RuntimeException("userId cannot be null.");
        }

        String selectSql = String.format("%s = ?", Field.USER_ID);
        String[] selectArgs = new String[]{userId};

        try (Cursor cursor = dbHelper.getReadableDatabase().query(Field.TABLE_NAME, null, selectSql, selectArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                 status = CipherKeyStatus.fromValue(cursor.getString(cursor.getColumnIndex(Field.STATUS)));
            } else {
                status = CipherKeyStatus.UNKNOWN;
            }
        }

        return status;
    }

    /**
     * Table and column names shared by all the SQL built in this class.
     */
    public static class Field {
        public static final String TABLE_NAME = "cipher_key";
        public static final String USER_ID = "user_id";
        public static final String STATUS = "status";
        public static final String KEY = "key";
        public static final String DEFAULT_CIPHER_SUITE = "default_cipher_suite";
    }

}
