/*
 * Keeps device protobufs in device_table, one row per abstract device id stored as serial_number,
 * with the account id and insert time beside each blob. saveDevices merges a batch in one
 * transaction, and loadDevices and loadDeviceEntries parse every blob back. rebuildTable recreates
 * the table from the parseable blobs on a database passed in.
 */
package com.bratano.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bratano.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Stores DeviceInfo rows in device_table, one row per serial number.
 */
public class DeviceStore {
    private final DatabaseHelper helper;

    DeviceStore(DatabaseHelper syncDatabaseHelper) {
        this.helper = syncDatabaseHelper;
    }

    /**
     * Any throw skips setTransactionSuccessful, so endTransaction rolls back every insert and
     * update made by this call. A serial repeated in the list finds the row inserted for its first
     * occurrence, because the query runs inside the same transaction.
     */
    public void saveDevices(List<DeviceInfo> devices) throws SyncException {
        SQLiteDatabase writableDatabase = this.helper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            for (DeviceInfo device : devices) {
                String serialNumber = device.getAbstractDeviceId();
                // Branches on how many rows already hold this serial number: none, one, or more.
                try (Cursor query = writableDatabase.query("device_table", new String[]{"client_device_id", "protobuf", "serial_number"}, "serial_number=?", new String[]{serialNumber}, null, null, null)) {
                    if (query.getCount() == 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("client_device_id", device.getAccountId());
                        contentValues.put("protobuf", device.toByteArray());
                        // The add time is written only on insert; the update branch leaves it as
                        // first stored.
                        contentValues.put("device_add_time_ms", Long.valueOf(System.currentTimeMillis()));
                        contentValues.put("serial_number", serialNumber);
                        // insert reports failure by returning -1, so this becomes a SyncException
                        // that rolls back the batch.
                        if (writableDatabase.insert("device_table", null, contentValues) == -1) {
                            throw new SyncException("addDeviceProto() Unable to insert value into database");
                        }
                    } else if (query.getCount() == 1) {
                        query.moveToNext();
                        // Equal serialized bytes mean nothing to change. Example: a stored row
                        // with account B and other bytes, met by an incoming account A, gets its
                        // client id and blob updated; a stored row with account A and other bytes
                        // is skipped.
                        if (!Arrays.equals(device.toByteArray(), query.getBlob(query.getColumnIndex("protobuf")))) {
                            // A stored row that already has this client id is left unchanged
                            if (device.getAccountId().equals(query.getString(query.getColumnIndex("client_device_id")))) {
                                continue;
                            }
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("client_device_id", device.getAccountId());
                            contentValues.put("protobuf", device.toByteArray());
                            // The count check found exactly one row for this serial number, so any
                            // other update count aborts.
                            long update = writableDatabase.update("device_table", contentValues, "serial_number=?", new String[]{serialNumber});
                            if (update != 1) {
                                throw new SyncException("addDeviceProto() Expected to update one row, updated " + update);
                            }
                        } else {
                            continue;
                        }
                    } else {
                        throw new SyncException(String.format(Locale.US, "addDeviceProto() have %d rows with id %s, expected 1.", Integer.valueOf(query.getCount()), device.getAccountId()));
                    }
                }
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * One unparseable blob aborts the whole load with a SyncException; an empty table gives an
     * empty list.
     */
    public List<DeviceInfo> loadDevices() throws SyncException {
        List<DeviceInfo> arrayList = new ArrayList<>();
        String[] columns = {"protobuf"};
        try (Cursor query = this.helper.getWritableDatabase().query("device_table", columns, null, null, null, null, null, null)) {
            while (query.moveToNext()) {
                byte[] blob = query.getBlob(query.getColumnIndex("protobuf"));
                try {
                    arrayList.add(DeviceInfo.parseFrom(blob));
                } catch (InvalidProtocolBufferException e) {
                    throw new SyncException("Unable to parse protobuf");
                }
            }
        }
        return arrayList;
    }

    /**
     * Same scan as loadDevices, pairing each parsed blob with its device_add_time_ms value.
     */
    public List<DeviceEntry> loadDeviceEntries() throws SyncException {
        List<DeviceEntry> arrayList = new ArrayList<>();
        String[] columns = {"protobuf", "device_add_time_ms"};
        try (Cursor query = this.helper.getWritableDatabase().query("device_table", columns, null, null, null, null, null, null)) {
            while (query.moveToNext()) {
                byte[] blob = query.getBlob(query.getColumnIndex("protobuf"));
                long addTimeMs = query.getLong(query.getColumnIndex("device_add_time_ms"));
                try {
                    DeviceInfo proto = DeviceInfo.parseFrom(blob);
                    arrayList.add(new DeviceEntry(proto, addTimeMs));
                } catch (InvalidProtocolBufferException e) {
                    throw new SyncException("Unable to parse protobuf");
                }
            }
        }
        return arrayList;
    }

    /**
     * All parseable blobs are read into memory first, because the old table is dropped before rows
     * are written back. Client id and serial number come from each protobuf, not the old columns,
     * and every row gets the current time as its add time.
     */
    public void rebuildTable(SQLiteDatabase database) {
        List<DeviceInfo> arrayList = new ArrayList<>();
        try (Cursor query = database.query("device_table", new String[]{"protobuf"}, null, null, null, null, null)) {
            while (query.moveToNext()) {
                byte[] blob = query.getBlob(query.getColumnIndex("protobuf"));
                try {
                    arrayList.add(DeviceInfo.parseFrom(blob));
                } catch (InvalidProtocolBufferException e) {
                    // Rows that cannot be parsed are dropped
                }
            }
        }
        // serial_number is UNIQUE in the new table.
        database.execSQL("CREATE TABLE device_table_tmp (client_device_id TEXT NOT NULL,protobuf BLOB NOT NULL,device_add_time_ms INTEGER NOT NULL DEFAULT 0,serial_number STRING UNIQUE NOT NULL);");
        database.execSQL(String.format(Locale.US, "DROP TABLE %s;", new Object[]{"device_table"}));
        Iterator<DeviceInfo> it = arrayList.iterator();
        while (it.hasNext()) {
            DeviceInfo device = it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("client_device_id", device.getAccountId());
            contentValues.put("protobuf", device.toByteArray());
            contentValues.put("device_add_time_ms", Long.valueOf(System.currentTimeMillis()));
            contentValues.put("serial_number", device.getAbstractDeviceId());
            // insert returns -1 rather than throwing, so when two parsed blobs share an abstract
            // device id the UNIQUE constraint keeps only the first and the loop carries on.
            database.insert("device_table_tmp", null, contentValues);
        }
        // The rename needs the drop above, since the name device_table must be free.
        database.execSQL(String.format(Locale.US, "ALTER TABLE %s RENAME TO %s;", new Object[]{"device_table_tmp", "device_table"}));
    }
}
