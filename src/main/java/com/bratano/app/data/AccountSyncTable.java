/*
 * Defines the account_sync table, whose rows are package name and username pairs with each pair
 * unique, and lets callers create, drop or empty it.
 */
package com.bratano.app.data;

import android.database.sqlite.SQLiteDatabase;

public class AccountSyncTable {

    private final DatabaseHelper databaseHelper;

    public AccountSyncTable(DatabaseHelper db) {
        this.databaseHelper = db;
    }

    public void createTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE account_sync ( package_name TEXT,username TEXT, PRIMARY KEY (package_name,username));");

    }

    public void dropTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS account_sync");
    }

    /**
     * Deletes every row but keeps the table itself.
     */
    public void clear() {
        databaseHelper.getWritableDatabase().delete("account_sync", null, null);
    }


}
