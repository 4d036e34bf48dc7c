/*
 * Creates and migrates the SyncDb SQLite database and owns the stores that read and write its
 * tables. The constructor builds every store around this helper, and onCreate lays down the full
 * current schema. onUpgrade walks a chain of single-version steps, each matching one exact
 * oldVersion and moving it up by one, so a database at 25 passes through every step to 43 in one
 * call. Any version the chain cannot bring to newVersion, and any downgrade, loses all tables and
 * is rebuilt by onCreate. recreateDatabase and resetAllData do the same wipe on demand in their
 * own transaction and differ only in whether cipher keys survive.
 */
package com.bratano.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.bratano.app.agreements.FileUtils;
import com.bratano.app.serversync.SyncGroupMetadataStore;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

/**
 * Owns the SyncDb schema at version 43 and hands this helper to each store. A fresh install runs
 * onCreate, and an existing database runs onUpgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "Nextbit.DatabaseHelper";

    /**
     * Every store is built once in the constructor and shared through its getter, and onCreate,
     * dropTables and onUpgrade use these same instances to create, drop and migrate their tables.
     */
    private final AccountSyncTable accountSyncTable;
    private final KvStore kvStore;
    private final SyncGroupStore syncGroupStore;
    private final SyncGroupMetadataStore metadataStore;
    private final BlobStore blobStore;
    private final CipherKeyDao cipherKeyDao;
    private final ChangeListDao changeListDao;
    private final Context context;
    private final DeviceStore deviceStore;
    private final PendingBackupDao pendingBackupDao;

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign key enforcement off on each new connection, and onConfigure runs
        // for every connection before onCreate or onUpgrade, so constraints are enforced during
        // those calls too.
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * SQLiteOpenHelper's constructor opens no database; onCreate or onUpgrade run later, on the
     * first getWritableDatabase or getReadableDatabase.
     */
    public DatabaseHelper(Context context) {
        // Raising 43 needs a new onUpgrade step that ends with oldVersion at the new value.
        // Otherwise the final check in onUpgrade drops every table.
        super(context, "SyncDb", null, 43);
        // The context is kept so onUpgrade can reach the files directory and the data directory
        // when it wipes a version 17 or older install.
        this.context = context;

        metadataStore = new SyncGroupMetadataStore(this);

        kvStore = new KvStore(this);
        accountSyncTable = new AccountSyncTable(this);
        // SyncGroupStore is the only store given both the Context and this helper, and dropTables
        // calls its resetScan instead of a drop.
        syncGroupStore = new SyncGroupStore(this.context, this);
        // BlobStore gets only the Context and no table here, and the wipes in onUpgrade clear it
        // with clearAll alongside the table drops.
        blobStore = new BlobStore(context);
        cipherKeyDao = new CipherKeyDao(this);
        changeListDao = new ChangeListDao(this);

        deviceStore = new DeviceStore(this);
        pendingBackupDao = new PendingBackupDao(this);
    }

    public SyncGroupMetadataStore getMetadataStore() {
        return metadataStore;
    }

    public KvStore getKvStore() {
        return kvStore;
    }

    public SyncGroupStore getSyncGroupStore() {
        return syncGroupStore;
    }

    public BlobStore getBlobStore() {
        return blobStore;
    }

    public CipherKeyDao getCipherKeyDao() {
        return cipherKeyDao;
    }

    public ChangeListDao getChangeListDao() {
        return changeListDao;
    }

    public DeviceStore getDeviceStore()
    {
        return deviceStore;
    }

    public PendingBackupDao getPendingBackupDao()
    {
        return pendingBackupDao;
    }

    public Context getContext()
    {
        return context;
    }

    public AccountSyncTable getAccountSyncTable() {
        return accountSyncTable;
    }

    // Called when the database is created for the first time. This is where the
    // creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the version 43 schema directly, and no upgrade step runs. The raw tables come
        // first, then each store creates its own.
        String metadataTableCreateStatement =
            "CREATE TABLE Metadata (" +
                "SyncGroupId INTEGER PRIMARY KEY," +
                "SyncGroupName TEXT UNIQUE," +
                "ParentChangeListId BLOB," +
                "SyncGroupCursor INTEGER," +
                "ExcludeFileRegex BLOB," +
                "SyncGroupSyncState INTEGER NOT NULL DEFAULT 0," +
                "LastBackupFileSizeBytes INTEGER NOT NULL DEFAULT 0" +
            ");";
        // Metadata is keyed by SyncGroupId and SyncGroupName is UNIQUE, so a second row with the
        // same name violates the constraint.
        db.execSQL(metadataTableCreateStatement);

        String changeListAuthorTableCreateStatement =
            "CREATE TABLE ChangeListAuthorInfoTable (" +
                "SyncGroupId INTEGER," +
                "ChangeListId BLOB," +
                "ChangeListAuthorInfo BLOB" +
            ");";
        // ChangeListAuthorInfoTable has no key or constraint, so repeated SyncGroupId and
        // ChangeListId pairs are all stored.
        db.execSQL(changeListAuthorTableCreateStatement);

        // The NotifyOnSyncCompleted default, NotifyState.NO or ordinal 0, must equal the default
        // added by the 42 to 43 step so new and upgraded rows agree.
        String syncGroupTableCreateStatement =
            "CREATE TABLE SyncGroup (" +
                "SyncGroupName STRING PRIMARY KEY," +

                "SyncGroupState INTEGER," +
                "SyncGroupId INTEGER," +
                "AppLabel TEXT COLLATE NOCASE," +
                "AppIconHash STRING NOT NULL," +
                "UiProgress TEXT," + // The UI progress

                "OnOff INTEGER," +
                "LauncherAppIconHash STRING NOT NULL," +
                "PendingInitialBackup INTEGER DEFAULT 0," +
                "ApplicationSupportRuleCursor String," +
                "ApplicationSupportType INTEGER NOT NULL DEFAULT 0," +
                "ApplicationFoundScanType INTEGER NOT NULL DEFAULT 0," +
                "CloudifiedTimestamp INTEGER," +
                "LastSync INTEGER," +
                "InstallerPackageName STRING," +
                "ReadyToCloudify INTEGER NOT NULL DEFAULT 0," +
                "NotifyOnSyncCompleted INTEGER NOT NULL DEFAULT " + NotifyState.NO.ordinal() +
            ");";
        // Here CloudifiedTimestamp comes before LastSync, while upgraded databases have it after
        // LastSync, so column positions in SyncGroup differ between fresh and upgraded installs
        // and reads must go by column name.
        db.execSQL(syncGroupTableCreateStatement);
        // ShowInFileExplorer is appended by the same ALTER TABLE as in the 42 to 43 step, so both
        // paths end SyncGroup with NotifyOnSyncCompleted followed by ShowInFileExplorer.
        db.execSQL("ALTER TABLE SyncGroup ADD COLUMN ShowInFileExplorer INTEGER NOT NULL DEFAULT 0;");

        String deviceTableCreateStatement =
            "CREATE TABLE device_table (" +
                "client_device_id TEXT NOT NULL," +
                "protobuf BLOB NOT NULL," +
                "device_add_time_ms INTEGER NOT NULL DEFAULT 0," +
                "serial_number STRING UNIQUE NOT NULL" +
            ");";

        // On a fresh install client_device_id has no PRIMARY KEY and serial_number is UNIQUE NOT
        // NULL, unlike the version 20 shape created in onUpgrade.
        db.execSQL(deviceTableCreateStatement);

        String pendingBackupTableCreateStatement =
            "CREATE TABLE pending_backup (" +
                "SyncGroupName STRING UNIQUE NOT NULL," +
                "backup_type INTEGER NOT NULL" +
            ");";

        // SyncGroupName is UNIQUE, so each sync group has at most one pending_backup row.
        db.execSQL(pendingBackupTableCreateStatement);

        // These tables are dropped again through the same stores in dropTables or dropAllTables,
        // so a store added here needs a matching drop.
        kvStore.createTables(db);
        accountSyncTable.createTable(db);
        cipherKeyDao.createTable(db);
        changeListDao.createTables(db);
    }

    // Called when the database needs to be upgraded. The implementation should
    // use this method to drop tables, add tables, or do anything else it needs to
    // upgrade to the new schema version.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step matches one exact version and advances oldVersion by one, so the steps must
        // stay in ascending order. Versions up to 17 lose the sync folder, shared preferences, the
        // blob store and all tables, and are then rebuilt in the current schema.
        if (oldVersion <= 17 && newVersion >= 20) {
            // dropAllTables also drops the cipher_key table, so nothing from such an old install
            // survives, cipher keys included.
            dropAllTables(db);

            // wipe the sync folder
            FileUtils.deleteRecursive(new File(context.getFilesDir().getAbsolutePath() + "/sync/"));

            // wipe all SharedPreferences
            String sharedPrefsPath = context.getApplicationInfo().dataDir;
            // The result of each deleteRecursive is ignored, so a file that cannot be removed does
            // not stop the upgrade.
            FileUtils.deleteRecursive(new File(sharedPrefsPath, "shared_prefs"));

            blobStore.clearAll();

            Log.i(TAG, "Migrating from old version: " + oldVersion + " ->  new version:" + newVersion);

            onCreate(db);

            // The freshly created tables are already current, so no later step runs on them.
            oldVersion = newVersion;
        }

        // Version 19 lacks only device_table. It changes twice later: the 35 to 36 step adds
        // device_add_time_ms by raw SQL, and the 37 to 38 step rebuilds it through
        // deviceStore.rebuildTable. The cipherKeyDao.upgradeTable calls, at 22 and at 36, change
        // the cipher_key table, not device_table.
        if (oldVersion == 19 && newVersion >= 20) {
            String deviceIdTabledCreateStatement =
                "CREATE TABLE device_table (" +
                    "client_device_id TEXT PRIMARY KEY," +
                    "protobuf BLOB NOT NULL" +
                ");";
            // Here client_device_id is the PRIMARY KEY, so two rows with the same device id cannot
            // coexist until the 37 to 38 rebuild.
            db.execSQL(deviceIdTabledCreateStatement);

            oldVersion = 20;
        }

        if (oldVersion == 20 && newVersion >= 21) {
            String stateKey = "OnOff";
            // Stored states are enum ordinals, so reordering the constants of OnOffState,
            // BackupState, SyncGroupState, ApplicationSupportType or NotifyState changes what
            // existing rows and these steps mean.
            String UNINSTALLED_OFF_Key = String.valueOf(OnOffState.UNINSTALLED_OFF.ordinal());
            int UNINSTALLED_ON_Value = OnOffState.UNINSTALLED_ON.ordinal();

            // SQLiteOpenHelper already runs onUpgrade in a transaction, so this one nests. Ending
            // it without success rolls back the whole upgrade.
            db.beginTransaction();
            try {
                ContentValues onOffValues = new ContentValues();
                onOffValues.put("OnOff", UNINSTALLED_ON_Value);
                // The ordinal is bound as text, and SQLite applies the column's INTEGER affinity
                // to the comparison, so it matches the stored number. Every UNINSTALLED_OFF row
                // becomes UNINSTALLED_ON.
                db.update("SyncGroup", onOffValues, stateKey + "=?", new String[]{UNINSTALLED_OFF_Key});

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            oldVersion = 21;
        }

        // There is no schema change at 21. This step only advances the version so the chain
        // reaches 22.
        if (oldVersion == 21 && newVersion >= 22) {
            oldVersion = 22;
        }

        if (oldVersion == 22 && newVersion >= 23) {
            // The store receives the real oldVersion, 22 here and 36 in the later step, and
            // decides its own changes.
            cipherKeyDao.upgradeTable(db, oldVersion, newVersion);
            oldVersion = 23;
        }

        if (oldVersion == 23 && newVersion >= 24) {
            String insertPendingInitialBackupColumn =
                "ALTER TABLE SyncGroup ADD COLUMN PendingInitialBackup INTEGER DEFAULT 0;";
            // Existing rows get 0, and the 29 to 30 step later turns the value 1 into
            // BackupState.PENDING_BACKUP.
            db.execSQL(insertPendingInitialBackupColumn);
            oldVersion = 24;
        }

        // Each ALTER TABLE fails if change_list or change_list_file does not exist at this point.
        if (oldVersion == 24 && newVersion >= 25) {
            String insertRestoreVerificationColumn =
                "ALTER TABLE change_list ADD COLUMN change_list_size_bytes INTEGER DEFAULT 0;";
            // Existing change_list rows get change_list_size_bytes 0, and existing
            // change_list_file rows get file_size_bytes 0.
            db.execSQL(insertRestoreVerificationColumn);

            insertRestoreVerificationColumn =
                "ALTER TABLE change_list_file ADD COLUMN file_size_bytes INTEGER DEFAULT 0;";
            db.execSQL(insertRestoreVerificationColumn);
            oldVersion = 25;
        }

        // pending_backup starts with SyncGroupName only, and backup_type is added at 28.
        if (oldVersion == 25 && newVersion >= 26) {
            String tableCreateStatement = "CREATE TABLE pending_backup (" +
                    "SyncGroupName STRING UNIQUE NOT NULL" +
                    ");";
            // A fresh install gets backup_type inside CREATE TABLE, so after the 27 to 28 step
            // both paths have the same two columns.
            db.execSQL(tableCreateStatement);

            String insertLastBackupFileSize =
                    "ALTER TABLE Metadata ADD COLUMN LastBackupFileSizeBytes INTEGER DEFAULT 0;";
            // Existing Metadata rows get LastBackupFileSizeBytes 0, and the column stays nullable
            // until the 30 to 31 rebuild.
            db.execSQL(insertLastBackupFileSize);
            oldVersion = 26;
        }

        if (oldVersion == 26 && newVersion >= 27) {
            String insertAppSupportCursor =
                "ALTER TABLE SyncGroup" +
                    " ADD COLUMN ApplicationSupportRuleCursor" +
                    " String";
            // The column is added with no default, so every existing SyncGroup row gets NULL here.
            db.execSQL(insertAppSupportCursor);
            oldVersion = 27;
        }

        // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given. Existing
        // rows get backup_type 0.
        if (oldVersion == 27 && newVersion >= 28) {
            String addBackupTypeColumn =
                    "ALTER TABLE pending_backup ADD COLUMN backup_type INTEGER NOT NULL DEFAULT 0;";

            db.execSQL(addBackupTypeColumn);
            oldVersion = 28;
        }

        if (oldVersion == 28 && newVersion >= 29) {
            String addApplicationSupportTypeColumn =
                "ALTER TABLE SyncGroup" +
                    " ADD COLUMN ApplicationSupportType" +
                    " INTEGER NOT NULL DEFAULT 0";
            // Every existing row starts at 0, BLACKLISTED, before updateSyncGroupDefaults promotes
            // the REGISTERED ones.
            db.execSQL(addApplicationSupportTypeColumn);
            // The column must be added first, because updateSyncGroupDefaults writes
            // ApplicationSupportType.
            updateSyncGroupDefaults(db);
            oldVersion = 29;
        }

        // For example, a row with PendingInitialBackup 1 reads 2 afterwards, and rows at 0 are
        // untouched.
        if (oldVersion == 29 && newVersion >= 30) {
            // Rows flagged 1 become BackupState.PENDING_BACKUP, ordinal 2. Under the enum, 1 would
            // read as NONE, so the old flag must be remapped.
            db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = %d WHERE %s = %d",
                "SyncGroup",
                "PendingInitialBackup", BackupState.PENDING_BACKUP.ordinal(),
                "PendingInitialBackup", 1));

            oldVersion = 30;
        }

        if (oldVersion == 30 && newVersion >= 31) {
            // ADD COLUMN cannot give an existing column NOT NULL, so Metadata is copied into a
            // rebuilt table whose LastBackupFileSizeBytes is NOT NULL. A NULL there fails the
            // copy. INSERT ... SELECT copies by position, so this list must follow the temp
            // table's column order.
            String columnsToSelectStatement = TextUtils.join(", ", new String[] {
                "SyncGroupId",
                "SyncGroupName",
                "ParentChangeListId",
                "SyncGroupCursor",
                "ExcludeFileRegex",
                "SyncGroupSyncState",
                "LastBackupFileSizeBytes"
            });

            String tempTable = "Metadata_tmp";
            String tableCreateStatement = "CREATE TABLE " + tempTable + " (" +
                "SyncGroupId INTEGER PRIMARY KEY," +
                "SyncGroupName TEXT UNIQUE," +
                "ParentChangeListId BLOB," +
                "SyncGroupCursor INTEGER," +
                "ExcludeFileRegex BLOB," +
                "SyncGroupSyncState INTEGER NOT NULL DEFAULT 0," +
                "LastBackupFileSizeBytes INTEGER NOT NULL DEFAULT 0" +
            ");";
            db.execSQL(tableCreateStatement);

            // The built statement reads INSERT INTO Metadata_tmp SELECT SyncGroupId,
            // SyncGroupName, ... FROM Metadata; with the seven columns in table order.
            String selectSavedStatement = String.format(Locale.US,
                "INSERT INTO %s SELECT %s FROM %s;",
                tempTable, columnsToSelectStatement, "Metadata"
            );
            db.execSQL(selectSavedStatement);

            // The old table is dropped before the rename, because the name Metadata must be free.
            String dropStatement = String.format(Locale.US, "DROP TABLE %s;", "Metadata");
            db.execSQL(dropStatement);

            String renameStatement = String.format(Locale.US,"ALTER TABLE %s RENAME TO %s;", tempTable, "Metadata");
            // The renamed table keeps the temp table's constraints, so from here on
            // LastBackupFileSizeBytes is NOT NULL DEFAULT 0.
            db.execSQL(renameStatement);

            oldVersion = 31;
        }

        if (oldVersion == 31 && newVersion >= 32) {
            // Version 31 is wiped and rebuilt, then set to 36. This skips the 32 to 35 steps, but
            // every step from 36 on still runs on the fresh tables.
            dropTables(db);
            // dropTables is used rather than dropAllTables, so the cipher_key table and its keys
            // survive this wipe.
            blobStore.clearAll();
            onCreate(db);
            // Starting the chain at 36 skips the 35 to 36 step, which would add device_add_time_ms
            // a second time. The 38 to 39 rebuild copies only its listed columns, so it drops
            // CloudifiedTimestamp, InstallerPackageName, ReadyToCloudify, NotifyOnSyncCompleted
            // and ShowInFileExplorer from the fresh SyncGroup, and the 38 to 43 steps then add
            // each back, so no ADD COLUMN meets a column that already exists.
            oldVersion = 36;
        }

        if (oldVersion == 32 && newVersion >= 33) {
            String resetCursor = "UPDATE SyncGroup"
                + " SET "
                + "ApplicationSupportRuleCursor"
                + " = '0'";
            // Every row's cursor is reset to '0', and only a database that starts at exactly 32
            // reaches this step, because 31 jumps to 36.
            db.execSQL(resetCursor);
            oldVersion = 33;
        }

        if (oldVersion == 33 && newVersion >= 34) {
            // This adds ApplicationFoundScanType without NOT NULL. The 38 to 39 rebuild later
            // declares it NOT NULL.
            String addApplicationFoundScanTypeColumn =
                "ALTER TABLE SyncGroup" +
                    " ADD COLUMN ApplicationFoundScanType" +
                    " INTEGER DEFAULT 0;";
            db.execSQL(addApplicationFoundScanTypeColumn);
            oldVersion = 34;
        }

        if (oldVersion == 34 && newVersion >= 35) {
            // RegistrationTimestamp exists only from 35 to 38, because the 38 to 39 rebuild leaves
            // it out.
            String insertREgistrationTime =
                String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s INTEGER;",
                    "SyncGroup",
                    "RegistrationTimestamp");
            db.execSQL(insertREgistrationTime);

            String insertLastSync =
                String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s INTEGER;",
                    "SyncGroup",
                    "LastSync");
            // LastSync is added with no default, so it is NULL for every existing row.
            db.execSQL(insertLastSync);

            // Backfill the registration time of registered sync groups.
            String backfillRegistrationTimeQuery = String.format(
                Locale.US,
                "UPDATE %s SET %s = %d WHERE %s = %d;",
                "SyncGroup",
                "RegistrationTimestamp", System.currentTimeMillis(),
                "SyncGroupState", SyncGroupState.REGISTERED.ordinal());
            // Every REGISTERED row, state 2, gets the time of this upgrade, and rows in other
            // states keep NULL.
            db.execSQL(backfillRegistrationTimeQuery);

            oldVersion = 35;
        }

        if (oldVersion == 35 && newVersion >= 36) {
            // SQLite requires a non-null default to add a NOT NULL column. The backfill then
            // replaces 0 with the upgrade time for every existing device.
            String insertDeviceTableTimestamp =
                String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s INTEGER NOT NULL DEFAULT 0;",
                    "device_table",
                    "device_add_time_ms");
            db.execSQL(insertDeviceTableTimestamp);

            String backfillDeviceTableTimstamp = String.format(Locale.US, "UPDATE %s SET %s = %d;",
                "device_table",
                "device_add_time_ms", System.currentTimeMillis());
            // Every existing device gets the same timestamp, the moment this statement is built.
            db.execSQL(backfillDeviceTableTimstamp);

            oldVersion = 36;
        }

        if (oldVersion == 36 && newVersion >= 37) {
            cipherKeyDao.upgradeTable(db, oldVersion, newVersion);
            oldVersion = 37;
        }

        if (oldVersion == 37 && newVersion >= 38) {
            // The rebuild is left to deviceStore, and this step only advances the version after it
            // returns.
            deviceStore.rebuildTable(db);
            oldVersion = 38;
        }

        if (oldVersion == 38 && newVersion >= 39) {
            // INSERT ... SELECT copies by position, so this list must match the temp table's
            // column order. ApplicationFoundScanType becomes NOT NULL here, so a NULL in it fails
            // the copy.
            String[] syncGroupColumns = {
                "SyncGroupName",
                "SyncGroupState",
                "SyncGroupId",
                "AppLabel",
                "AppIconHash",
                "UiProgress",
                "OnOff",
                "LauncherAppIconHash",
                "PendingInitialBackup",
                "ApplicationSupportRuleCursor",
                "ApplicationSupportType",
                "ApplicationFoundScanType",
                "LastSync"
            };
            // The joined list reads "SyncGroupName, SyncGroupState, ..." and fills the 13 temp
            // columns in that order.
            String syncGroupColumnsToSelectStatement = TextUtils.join(", ", syncGroupColumns);

            // Rebuild the table without the RegistrationTimestamp column
            String tempSyncGroupTable = "SyncGroup_tmp";
            String tempSyncGroupTableCreateStatement =
                "CREATE TABLE " + tempSyncGroupTable + " (" +
                    "SyncGroupName STRING PRIMARY KEY," +

                    "SyncGroupState INTEGER," +
                    "SyncGroupId INTEGER," +
                    "AppLabel TEXT COLLATE NOCASE," +
                    "AppIconHash STRING NOT NULL," +
                    "UiProgress TEXT," + // The UI progress

                    "OnOff INTEGER," +
                    "LauncherAppIconHash STRING NOT NULL," +
                    "PendingInitialBackup INTEGER DEFAULT 0," +
                    "ApplicationSupportRuleCursor String," +
                    "ApplicationSupportType INTEGER NOT NULL DEFAULT 0," +
                    "ApplicationFoundScanType INTEGER NOT NULL DEFAULT 0," +
                    "LastSync INTEGER" +
                    ");";
            db.execSQL(tempSyncGroupTableCreateStatement);

            String selectSyncGroupTableSaveStatement = String.format(Locale.US,
                "INSERT INTO %s SELECT %s FROM %s;",
                tempSyncGroupTable, syncGroupColumnsToSelectStatement, "SyncGroup"
            );
            // AppIconHash and LauncherAppIconHash are NOT NULL in the temp table too, so a NULL in
            // either also fails the copy and with it the whole upgrade.
            db.execSQL(selectSyncGroupTableSaveStatement);

            String dropSyncGroupTableStatment = String.format(Locale.US, "DROP TABLE %s;", "SyncGroup");
            // Every column missing from syncGroupColumns, RegistrationTimestamp among them, is
            // lost with this drop.
            db.execSQL(dropSyncGroupTableStatment);

            String syncGroupRenameStatement = String.format(Locale.US,"ALTER TABLE %s RENAME TO %s;", tempSyncGroupTable, "SyncGroup");
            // After the rename SyncGroup carries the temp table's definition, so
            // ApplicationFoundScanType is NOT NULL DEFAULT 0 from here on.
            db.execSQL(syncGroupRenameStatement);

            String insertCloudifiedTime =
                String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s INTEGER;",
                    "SyncGroup",
                    "CloudifiedTimestamp");
            // Because CloudifiedTimestamp is added after the rename, it is the last column and
            // NULL for every existing row.
            db.execSQL(insertCloudifiedTime);

            oldVersion = 39;
        }

        if (oldVersion == 39 && newVersion >= 40) {
            // This nests in the upgrade transaction like the 20 to 21 step.
            db.beginTransaction();
            try {
                String insertInstallerPackageNameSql =
                    String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s STRING;",
                        "SyncGroup",
                        "InstallerPackageName");
                // InstallerPackageName has no default, so existing rows get NULL.
                db.execSQL(insertInstallerPackageNameSql);

                // oldVersion is set before the commit. A failing ALTER throws out of onUpgrade, so
                // the value is never read after a failure.
                oldVersion = 40;

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion == 40 && newVersion >= 41) {
            // Like the 39 to 40 step, this nests in the upgrade transaction and sets oldVersion
            // before committing.
            db.beginTransaction();
            try {
                String insertCloudifyState =
                    String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s INTEGER NOT NULL DEFAULT 0;",
                        "SyncGroup",
                        "ReadyToCloudify");
                // Existing rows get ReadyToCloudify 0, the same default a fresh table declares.
                db.execSQL(insertCloudifyState);

                oldVersion = 41;
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion == 41 && newVersion >= 42) {
            db.beginTransaction();
            try {
                // Disabling apps from backup
                String onOffState = "OnOff";
                // BLACKLISTED is 0. ON (2) becomes UNKNOWN (0), and the next statement turns
                // UNINSTALLED_ON (4) into UNINSTALLED_UNKNOWN (5).
                String updateToInstalledBlacklisted=
                    "UPDATE SyncGroup" +
                        " SET " + onOffState + " = " + OnOffState.UNKNOWN.ordinal() +
                        " WHERE " + onOffState + " = " + OnOffState.ON.ordinal() +
                        " AND ApplicationSupportType = " + ApplicationSupportType.BLACKLISTED.ordinal();
                // Only rows whose ApplicationSupportType is BLACKLISTED change, and an ON row of
                // any other type stays ON.
                db.execSQL(updateToInstalledBlacklisted);

                String updateToUninstalledBlacklisted=
                    "UPDATE SyncGroup" +
                        " SET " + onOffState + " = " + OnOffState.UNINSTALLED_UNKNOWN.ordinal() +
                        " WHERE " + onOffState + " = " + OnOffState.UNINSTALLED_ON.ordinal() +
                        " AND ApplicationSupportType = " + ApplicationSupportType.BLACKLISTED.ordinal();
                db.execSQL(updateToUninstalledBlacklisted);

                oldVersion = 42;
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion == 42 && newVersion >= 43) {
            db.beginTransaction();
            try {
                // The default must stay equal to the one in onCreate.
                String insertNotifyState =
                    String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s INTEGER NOT NULL DEFAULT %d;",
                        "SyncGroup",
                        "NotifyOnSyncCompleted",
                        NotifyState.NO.ordinal()
                    );
                db.execSQL(insertNotifyState);
                // This is the same ALTER TABLE that onCreate runs, so fresh and upgraded rows both
                // default to 0.
                db.execSQL("ALTER TABLE SyncGroup ADD COLUMN ShowInFileExplorer INTEGER NOT NULL DEFAULT 0;");

                oldVersion = 43;
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // If you add a new upgrade scenario, keep in mind that the exit
        // criteria for upgrade loop is oldVersion == newVersion.

        if (oldVersion != newVersion) {
            // Any version that no step matched, such as 18, ends here and loses all data.
            Log.w(TAG, "Upgrading database from version " +
                    oldVersion + " to " +
                    newVersion + ", which will destroy all old data");
            dropAllTables(db);
            // onCreate rebuilds the version 43 schema, and SQLiteOpenHelper records newVersion
            // once onUpgrade returns.
            onCreate(db);
        }
    }

    /**
     * REGISTERED rows (2) become WHITELISTED (1), and then rows in state 6 become REGISTERED.
     * Because of this order, rows moved from 6 keep ApplicationSupportType 0, BLACKLISTED.
     * SyncGroupState has no constant for 6, since its ordinals end at 5.
     */
    protected void updateSyncGroupDefaults(SQLiteDatabase db) {
        StringBuilder whitelistRegisteredQuery = new StringBuilder();
        whitelistRegisteredQuery.append("UPDATE ")
                .append("SyncGroup")
                .append(" SET ")
                .append("ApplicationSupportType")
                .append(" = ")
                .append(ApplicationSupportType.WHITELISTED.ordinal())
                .append(" WHERE ")
                .append("SyncGroupState")
                .append(" = ")
                .append(SyncGroupState.REGISTERED.ordinal());

        // This runs only inside the 28 to 29 step, right after ApplicationSupportType exists with
        // default 0 on every row.
        db.execSQL(whitelistRegisteredQuery.toString());

        StringBuilder syncing_query = new StringBuilder();
        syncing_query.append("UPDATE ")
                .append("SyncGroup")
                .append(" SET ")
                .append("SyncGroupState")
                .append(" = ")
                .append(SyncGroupState.REGISTERED.ordinal())
                .append(" WHERE ")
                .append("SyncGroupState")
                .append(" = ")
                .append(6);

        // For example, a row in state 2 ends with type 1 and state 2, while a row in state 6 ends
        // with type 0 and state 2.
        db.execSQL(syncing_query.toString());
    }

    // Called when the database needs to be downgraded. This is strictly similar to
    // onUpgrade method, but is called whenever current version is newer than requested one.
    // However, this method is not abstract, so it is not mandatory for a customer to
    // implement it. If not overridden, default implementation will reject downgrade and
    // throws SQLiteException
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String message = "Downgrade requested from v%d -> v%d. Throwing away all data";
        String.format(message, oldVersion, newVersion);

        // This runs when the stored version is above 43. Every table, cipher_key included, is
        // dropped and the version 43 schema is rebuilt instead of failing the open.
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Drops and recreates in one transaction, so a failure keeps the old tables. Unlike
     * resetAllData, this skips cipherKeyDao.dropTable, so the cipher_key table survives.
     */
    public void recreateDatabase() {
        // getWritableDatabase may first run onCreate or onUpgrade if the database is new or older.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            dropTables(db);
            onCreate(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * This opens no transaction of its own, so callers inside onUpgrade, onDowngrade or
     * resetAllData decide whether a partial drop is rolled back.
     */
    public void dropAllTables(SQLiteDatabase db) {
        dropTables(db);
        cipherKeyDao.dropTable(db);
    }

    /**
     * Like recreateDatabase, but also calls cipherKeyDao.dropTable, which drops the cipher_key
     * table. It commits only if every drop and create succeeds.
     */
    public void resetAllData() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            dropAllTables(db);
            onCreate(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds comma-separated bind markers: 3 gives "?,?,?" and 0 gives none. A negative count
     * makes Collections.nCopies throw IllegalArgumentException.
     */
    public static String createPlaceholders(int number) {
        // The result has no surrounding parentheses, so callers add them around it.
        return TextUtils.join(",", Collections.nCopies(number, "?"));
    }

    /**
     * IF EXISTS lets this run when some tables were never created. device_table is dropped by name
     * here. The cipher_key table is not dropped here: only dropAllTables drops it, through
     * cipherKeyDao.
     */
    private void dropTables(SQLiteDatabase db) {
        // These names cover every table onCreate creates with raw SQL, so a table added there
        // needs a drop here.
        db.execSQL("DROP TABLE IF EXISTS Metadata");
        db.execSQL("DROP TABLE IF EXISTS ChangeListAuthorInfoTable");
        db.execSQL("DROP TABLE IF EXISTS SyncGroup");
        db.execSQL("DROP TABLE IF EXISTS device_table");
        // onCreate never creates apps, and IF EXISTS lets this drop pass on databases that lack
        // it.
        db.execSQL("DROP TABLE IF EXISTS apps");
        db.execSQL("DROP TABLE IF EXISTS pending_backup");

        // Store-owned tables are dropped after the raw ones, through the same objects that created
        // them in onCreate.
        kvStore.dropTables(db);
        accountSyncTable.dropTable(db);
        // SyncGroup was dropped by name above, so the store gets resetScan rather than a drop
        // call.
        syncGroupStore.resetScan();
        changeListDao.dropTables(db);
    }
}
