/*
 * Keeps one row per app package in the SyncGroup SQLite table, tracking its registration state,
 * on/off choice, whitelist status, initial-backup progress, ready and notify flags, label, icon
 * blob hash and sync timestamps. Writers update the row by package name, usually inside a
 * transaction, then re-read the full row through readRow and post a change notifier to the main
 * thread. Listeners live in a copy-on-write list and receive row changes, resets, scan-done and
 * scan-progress events, always delivered through the main-looper Handler. Several queries also
 * join the Metadata table on SyncGroupId to find registered groups, their server cursors and
 * conflicts. Enum values are stored as ordinals, so every read maps integers back through
 * values().
 */
package com.bratano.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bratano.app.R;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.serversync.FirstSyncPref;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.agreements.EnumUtils;
import com.bratano.app.agreements.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

public class SyncGroupStore {

    /**
     * Shared raw-typed comparator instance, created once when the class loads.
     */
    public static final Comparator COMPARATOR = new SyncGroupNameComparator();

    /**
     * Projection that readRow depends on; every query whose cursor is passed to readRow uses
     * exactly this array, so a column read in readRow must be listed here or getColumnIndex
     * returns -1. LauncherAppIconHash and ShowInFileExplorer are written elsewhere in this class
     * but are not read back through it.
     */
    private final static String[] columns = {
            "SyncGroupId", "SyncGroupName", "SyncGroupState", "AppLabel", "AppIconHash", "UiProgress", "OnOff",
            "PendingInitialBackup", "ApplicationSupportRuleCursor", "ApplicationSupportType",
            "ApplicationFoundScanType", "CloudifiedTimestamp", "LastSync", "InstallerPackageName",
            "ReadyToCloudify", "NotifyOnSyncCompleted"
    };

    private static final String TAG = "Nextbit.SyncGroupStore";

    /**
     * Package-private and copy-on-write so that the notifier runnables, built with this store, can
     * iterate it on the main thread while other threads add or remove listeners without a
     * ConcurrentModificationException.
     */
    final CopyOnWriteArrayList listeners;
    private final Context appContext;
    private final DatabaseHelper databaseHelper;
    /**
     * Main-looper Handler; every notify* method posts through it, so listeners run on the UI
     * thread in the order the events were posted, after the writing method has returned.
     */
    private final Handler mainHandler;
    /**
     * Set once recountInitialScan has seen every initially scanned group registered and reported
     * progress; cleared only by resetScan, which lets the progress event fire again.
     */
    private boolean scanDone;
    /**
     * Parsed build time of the package, or null when the resource could not be parsed;
     * checkedCurrentTime refuses to hand out timestamps in both the null case and the case where
     * the clock is not later than it.
     */
    private final Date buildTime;

    /**
     * Filled by the injection call at the start of the constructor, before any method can use it;
     * isFirstSyncBlacklisted reads it.
     */
    @Inject
    FirstSyncPref mFirstSyncPref;

    public SyncGroupStore(Context context, DatabaseHelper dbh) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
        appContext = context.getApplicationContext();
        databaseHelper = dbh;
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new CopyOnWriteArrayList();
        // The build-time string is read as UTC in a fixed US locale, so parsing does not depend on
        // the device's time zone or language settings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date aBuildTime = null;
        try {
            aBuildTime = df.parse(appContext.getString(R.string.build_datetime));
        } catch (ParseException pex) {
            Log.e(TAG, "Unable to parse build time");
        }
        buildTime = aBuildTime;
        Log.i(TAG, "mBuildTime:" + buildTime);
        // Registers a listener on the metadata store that holds this instance, linking metadata
        // changes back to this store's rows.
        databaseHelper.getMetadataStore().addListener(new SyncGroupIdListener(this));
    }

    /**
     * Casts each element to SyncGroupRow, so the list must contain only rows; order is preserved
     * and an empty list gives an empty result.
     */
    public static ArrayList extractPackageNames(List list) {
        ArrayList packages = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            packages.add(((SyncGroupRow) it.next()).packageName);
        }
        return packages;
    }

    /**
     * Integer division truncates width/48 before dividing by 4, so scaling starts only at width
     * 240. A 192-wide icon gives 4/4 = 1.0 and is returned unchanged; 250 gives 5/4 = 1.25 and
     * shrinks to 200; 384 gives 8/4 = 2.0 and shrinks to 192. Height is divided by the same
     * factor, keeping the aspect ratio.
     */
    public static Bitmap scaleIconDown(Bitmap bm) {
        double scale = 1.0d * (((double) (bm.getWidth() / 48)) / ((double) 4));
        return scale > 1.0d ? Bitmap.createScaledBitmap(bm, (int) (((double) bm.getWidth()) / scale), (int) (((double) bm.getHeight()) / scale), true) : bm;
    }

    /**
     * Works on a mutable copy, so the input bitmap is left untouched. The badge is resized to
     * 1/scale of the icon and drawn flush to the bottom-right corner; for a 192x192 icon and scale
     * 2 the badge is 96x96 and drawn at (96, 96).
     */
    public static Bitmap overlayBadge(Bitmap bitmap, Bitmap badge, int scale) {
        Bitmap result = bitmap.copy(bitmap.getConfig(), true);
        Bitmap badgeScaled = Bitmap.createScaledBitmap(badge,
                result.getWidth() / scale, result.getHeight() / scale, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(badgeScaled,
                canvas.getWidth() - badgeScaled.getWidth(),
                canvas.getHeight() - badgeScaled.getHeight(),
                paint);
        return result;
    }

    /**
     * Draws the download badge at half the icon size and encodes the result as PNG bytes, which is
     * the form the blob store accepts.
     */
    private static byte[] encodeBadgedIcon(Context context, Bitmap icon) {
        Bitmap badgedIcon = overlayBadge(icon,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_download), 2);
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        badgedIcon.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
        return byteArray.toByteArray();
    }

    /**
     * A null result from decodeByteArray means the bytes are not an image; turning that into
     * IOException lets callers treat it like a blob-store write failure. The icon is scaled down
     * before the badge is drawn so large icons do not produce large launcher blobs.
     */
    private static byte[] decodeBadgedIcon(Context context, byte[] appIcon) throws IOException {
        Bitmap icon = BitmapFactory.decodeByteArray(appIcon, 0, appIcon.length);
        if (icon == null) {
            throw new IOException("Could not decode bitmap");
        }
        return encodeBadgedIcon(context, scaleIconDown(icon));
    }


    /**
     * Binds the package name as an argument, so names are never spliced into the SQL text.
     */
    private Cursor querySyncGroup(SQLiteDatabase db, String name, String[] columns) {
        return db.query("SyncGroup",
                columns, "SyncGroupName"
                        + " = ?", new String[]{name}, null, null, null);
    }

    /**
     * Returns the number of rows changed; callers treat 0 as an unknown package and 1 as success.
     */
    private int updateSyncGroup(SQLiteDatabase db, String name, ContentValues cv) {
        return db.update("SyncGroup",
                cv, "SyncGroupName"
                        + " = ?", new String[]{name});
    }

    public List getAll() {
        // Reads every row with the full projection, in no particular order; each row costs two
        // extra change-list queries inside readRow.
        List allRows = new ArrayList();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try (Cursor cursor = db.query("SyncGroup", columns, null, null, null, null,
                null, null)) {
            while (cursor.moveToNext()) {
                allRows.add(readRow(cursor));
            }
        }
        return allRows;
    }

    /**
     * The rows of the groups that a download asks the server about, those of getRegisteredCursors.
     */
    public List getSyncGroupRows() {
        // A row's id must appear among the keys of the registered cursor map. SyncGroupId 0 marks
        // a group that still needs registering or is unregistered (see setSyncGroupProperties), so
        // those rows are excluded in SQL before the map check.
        Map asked = getRegisteredCursors();
        List rows = new ArrayList();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("SyncGroup", columns,
                "SyncGroupId" + " != ?", new String[]{"0"}, null, null, null)) {
            while (cursor.moveToNext()) {
                SyncGroupRow row = readRow(cursor);
                if (asked.containsKey(row.id)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Deletes the rows of sync groups that the server no longer has, in one transaction.
     */
    public void deleteSyncGroups(List rows) {
        // Deletes by package name, so rows are matched on SyncGroupName rather than id; all
        // deletions commit together or not at all.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SyncGroupRow row : (List<SyncGroupRow>) rows) {
                db.delete("SyncGroup", "SyncGroupName" + " = ?", new String[]{row.packageName});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The reset is posted only when something could have been deleted, and only after the
        // transaction has ended.
        if (!rows.isEmpty()) {
            notifyReset();
        }
    }

    public ArrayList blacklistWhitelisted(boolean aggressive) {
        ArrayList whitelisted = new ArrayList();
        String str = "SyncGroupName";
        // Only one or two whitelisted packages, picked at random, are blacklisted
        int randomValue = new Random().nextInt(2) + 1;
        String[] blacklistColumns = new String[]{str};
        String whereClause = "ApplicationSupportType" + " = ?";
        String[] whereArgs = new String[]{String.valueOf(ApplicationSupportType.WHITELISTED.ordinal())};
        str = "SyncGroup";
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try (Cursor cursor = db.query(str, blacklistColumns, whereClause, whereArgs,
                null, null, null, String.valueOf(randomValue))) {
            while (cursor.moveToNext()) {
                whitelisted.add(cursor.getString(cursor.getColumnIndex("SyncGroupName")));
            }
        }
        // With no whitelisted rows nothing is written, broadcast or notified, and an empty list is
        // returned.
        if (!whitelisted.isEmpty()) {
            // One placeholder per collected name; the names are bound as arguments in the same
            // order.
            String clause = "SyncGroupName" + " IN (" + DatabaseHelper.createPlaceholders(whitelisted.size()) + ")";
            String[] nameArgs = (String[]) whitelisted.toArray(new String[whitelisted.size()]);
            ContentValues values = new ContentValues();
            values.put("ApplicationSupportType", Integer.valueOf(ApplicationSupportType.BLACKLISTED.ordinal()));
            // In aggressive mode the on/off choice is also reset to UNKNOWN, on top of the support
            // type change.
            if (aggressive) {
                values.put("OnOff", Integer.valueOf(OnOffState.UNKNOWN.ordinal()));
            }
            databaseHelper.getWritableDatabase().update("SyncGroup", values, clause, nameArgs);
            // Each changed row is re-read after the update so listeners get the new support type,
            // then a single broadcast carries all the names.
            Iterator it = whitelisted.iterator();
            while (it.hasNext()) {
                SyncGroupRow row = getRowByName((String) it.next());
                if (row != null) {
                    notifyRowChanged(row, "changedOnOff");
                }
            }
            ServiceBroadcasts.sendAppSupportRulesChanged(appContext, whitelisted);
        }
        return whitelisted;
    }

    public List getReadyGroups() {
        // Both READY and READY_AND_NOTIFIED count as ready; rows already acknowledged are left
        // out.
        return getByReadyState(new CloudifyState[]{CloudifyState.READY, CloudifyState.READY_AND_NOTIFIED});
    }

    /**
     * Builds "ApplicationSupportType = ? AND ReadyToCloudify IN (...)" with one placeholder per
     * state. For READY and READY_AND_NOTIFIED the arguments are [WHITELISTED ordinal, READY
     * ordinal, READY_AND_NOTIFIED ordinal], so only whitelisted rows in those states are returned.
     */
    private List getByReadyState(CloudifyState[] states) {
        List rows = new ArrayList();
        String selection = "ApplicationSupportType" + " = ? AND ReadyToCloudify"
                + " IN (" + DatabaseHelper.createPlaceholders(states.length) + ")";
        String[] selectionArgs = new String[(states.length + 1)];
        selectionArgs[0] = String.valueOf(ApplicationSupportType.WHITELISTED.ordinal());
        int c = 1;
        for (CloudifyState state : states) {
            int c2 = c + 1;
            selectionArgs[c] = String.valueOf(state.ordinal());
            c = c2;
        }
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("SyncGroup",
                columns, selection,
                selectionArgs, null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(readRow(cursor));
            }
        }
        return rows;
    }

    public void markReadyNotified(ArrayList packageNames) {
        // Moves only rows still in READY; rows already notified or acknowledged keep their state.
        setReadyState(packageNames, new CloudifyState[]{CloudifyState.READY}, CloudifyState.READY_AND_NOTIFIED);
    }

    /**
     * Wraps a single name in a list so the batch path below handles it.
     */
    public void acknowledgeOne(String packageName) {
        ArrayList<String> packageNames = new ArrayList<>();
        packageNames.add(packageName);
        markAcknowledged(packageNames);
    }

    public void markAcknowledged(ArrayList packageNames) {
        // Moves rows in READY or READY_AND_NOTIFIED to READY_AND_ACKNOWLEDGED; rows in other
        // states are not touched by the SQL.
        setReadyState(packageNames, new CloudifyState[]{CloudifyState.READY, CloudifyState.READY_AND_NOTIFIED}, CloudifyState.READY_AND_ACKNOWLEDGED);
    }

    /**
     * Empty input does nothing. When inStates is non-empty the update is limited to rows currently
     * in one of them; when it is empty every named row is set.
     */
    private void setReadyState(ArrayList packageNames, CloudifyState[] inStates, CloudifyState changeTo) {
        if (!packageNames.isEmpty()) {
            String whereClause = "SyncGroupName" + " IN (" + DatabaseHelper.createPlaceholders(packageNames.size()) + ")";
            if (inStates.length != 0) {
                whereClause = whereClause + " AND ReadyToCloudify" + " IN (" + DatabaseHelper.createPlaceholders(inStates.length) + ")";
            }
            // Names come first and state ordinals after, matching the placeholder order in the
            // clause. With names [a, b] and inStates [READY] the arguments are [a, b, READY
            // ordinal].
            String[] whereArgs = new String[(packageNames.size() + inStates.length)];
            packageNames.toArray(whereArgs);
            int index = packageNames.size();
            for (CloudifyState state : inStates) {
                whereArgs[index] = String.valueOf(state.ordinal());
                index++;
            }
            ContentValues values = new ContentValues();
            values.put("ReadyToCloudify", Integer.valueOf(changeTo.ordinal()));
            databaseHelper.getWritableDatabase().update("SyncGroup", values, whereClause, whereArgs);
            // The broadcast and the per-row notifications go out for every name that has a row,
            // even if the state filter meant the update changed nothing for it.
            ServiceBroadcasts.sendAppSupportRulesChanged(appContext, packageNames);
            Iterator it = packageNames.iterator();
            while (it.hasNext()) {
                SyncGroupRow row = getRowByName((String) it.next());
                if (row != null) {
                    notifyRowChanged(row, "changedRecentlyWhitelisted");
                }
            }
        }
    }

    public boolean isSyncEnabled(String packageName) {
        // Looks the row up by name and asks its cloudify state whether it is ready.
        SyncGroupRow row = findRow(packageName);
        return row.cloudifyState.isReady();
    }

    public void addListener(SyncGroupListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncGroupListener listener) {
        listeners.remove(listener);
    }

    public void setSyncGroupProperties(String packageName, SyncGroupState state,
                                       long id, String ruleCursor, ApplicationSupportType type) {
        ContentValues values = new ContentValues();
        values.put("SyncGroupState", Integer.valueOf(state.ordinal()));
        values.put("ApplicationSupportType", Integer.valueOf(type.ordinal()));
        values.put("ApplicationSupportRuleCursor", ruleCursor);
        // Groups that still need registering or have been unregistered get SyncGroupId 0 whatever
        // id is passed, which keeps them out of getSyncGroupRows.
        if (EnumUtils.containsEnum(state, SyncGroupState.NEEDS_REGISTER_SYNC_GROUP, SyncGroupState.UNREGISTERED)) {
            values.put("SyncGroupId", Integer.valueOf(0));
        } else {
            values.put("SyncGroupId", Long.valueOf(id));
        }
        // Unregistering also clears both timestamps, so getCloudifiedOrSynced stops returning the
        // group.
        if (state == SyncGroupState.UNREGISTERED) {
            values.putNull("CloudifiedTimestamp");
            values.putNull("LastSync");
        }
        if (updateSyncGroup(databaseHelper.getWritableDatabase(), packageName, values) == 0) {
            Log.e(TAG, "Don't know about SyncGroup " + packageName);
        } else {
            // The row is re-read after the update so listeners see the values just written.
            notifyRowChanged(getRowByName(packageName), "setSyncGroupProperties");
        }
    }

    public void recountInitialScan() {
        // Does nothing once the scan has been reported, until resetScan clears the flag.
        if (!this.scanDone) {
            // Considers only rows found by the initial scan whose backup state is neither NONE nor
            // UNKNOWN, the same set used by getInitialScanStatus.
            String selection = "ApplicationFoundScanType = ? AND PendingInitialBackup NOT IN (" + joinIntegers(new int[]{BackupState.NONE.ordinal(), BackupState.UNKNOWN.ordinal()}) + ")";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(ScanType.INITIAL_SCAN.ordinal());
            String[] columns = new String[]{"SyncGroupState", "ApplicationSupportType"};
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            int whitelisted = 0;
            try (Cursor cursor = db.query("SyncGroup", columns,
                    selection, selectionArgs, null, null, null)) {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(cursor.getColumnIndex("SyncGroupState")) != SyncGroupState.REGISTERED.ordinal()) {
                        // Scan is not complete until every found group is registered
                        return;
                    } else if (cursor.getInt(cursor.getColumnIndex("ApplicationSupportType")) == ApplicationSupportType.WHITELISTED.ordinal()) {
                        // Counts whitelisted rows among the registered ones. With 5 matching rows,
                        // all registered and 3 whitelisted, progress (3, 5) is posted.
                        whitelisted++;
                    }
                }
                // Reached only when every matching row is registered; with no matching rows this
                // posts (0, 0) and still marks the scan done.
                int total = cursor.getCount();
                this.scanDone = true;
                notifyScanProgress(whitelisted, total);
            }
        }
    }

    public void setCloudifiedOrSyncedTimestamp(String packageName) {
        try {
            // Taken before any write, so an invalid clock aborts the whole method and nothing is
            // updated.
            long timestamp = checkedCurrentTime();
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // A single UPDATE sets only one of the two columns. The comparison yields 1 or 0, so
            // when PendingInitialBackup is BACKUP_COMPLETED CloudifiedTimestamp gets the time and
            // LastSync keeps its value; otherwise LastSync gets the time and CloudifiedTimestamp
            // keeps its value. Table and column names and ordinals are formatted in, and only the
            // package name is bound.
            db.execSQL(String.format(Locale.US, "UPDATE %s SET %s = (CASE %s == %d WHEN 1 THEN %d ELSE %s END), %s = (CASE %s == %d WHEN 1 THEN %s ELSE %d END) WHERE %s = ?",
                    "SyncGroup",
                    "CloudifiedTimestamp",
                    "PendingInitialBackup",
                    Integer.valueOf(BackupState.BACKUP_COMPLETED.ordinal()),
                    Long.valueOf(timestamp),
                    "CloudifiedTimestamp",
                    "LastSync",
                    "PendingInitialBackup",
                    Integer.valueOf(BackupState.BACKUP_COMPLETED.ordinal()),
                    "LastSync",
                    Long.valueOf(timestamp),
                    "SyncGroupName"),
                    new Object[]{packageName});
            // Only a row waiting for its next sync moves to SYNCED; other notify states are left
            // alone.
            setNotifyState(packageName, new NotifyState[]{NotifyState.WAITING_NEXT_SYNC}, NotifyState.SYNCED);
            notifyRowChanged(getRowByName(packageName), "CloudifiedOrSyncedTimestamp");
        } catch (SyncGroupStoreMessageException sgse) {
            Log.e(TAG, "setCloudifiedOrLastSyncedTimestamp() SystemClock seems to be incorrect", sgse);
        }
    }

    /**
     * Changes only the state column, leaving SyncGroupId and the timestamps as they are, unlike
     * setSyncGroupProperties.
     */
    public void setOnlySyncGroupState(String packageName, SyncGroupState state) {
        ContentValues values = new ContentValues();
        values.put("SyncGroupState", Integer.valueOf(state.ordinal()));
        if (updateSyncGroup(databaseHelper.getWritableDatabase(), packageName, values) == 0) {
            Log.e(TAG, "Don't know about SyncGroup " + packageName);
        } else {
            notifyRowChanged(getRowByName(packageName), "setOnlySyncGroupState");
        }
    }

    public void setSupportInfo(String packageName, boolean whitelisted, String ruleCursor) {
        ApplicationSupportType type = whitelisted ? ApplicationSupportType.WHITELISTED : ApplicationSupportType.BLACKLISTED;
        ContentValues cv = new ContentValues();
        cv.put("ApplicationSupportType", Integer.valueOf(type.ordinal()));
        cv.put("ApplicationSupportRuleCursor", ruleCursor);

        // This branch handles a group going from blacklisted to whitelisted after the first sync.
        // The device count defaults to 1, so if loading devices fails the single-device path is
        // taken.
        if (isFirstSyncBlacklisted(packageName, whitelisted)) {
            int deviceCount = 1;
            try {
                deviceCount = databaseHelper.getDeviceStore().loadDevices().size();
            } catch (SyncException e) {
                Log.e(TAG, "Failed to get all devices from DeviceStore", e);
            }
            if (deviceCount > 1) {
                // findRow cannot return null here, because isFirstSyncBlacklisted has already
                // confirmed the row exists. Only a group whose on/off choice is still UNKNOWN
                // becomes READY.
                OnOffState onOff = findRow(packageName).onOffState;
                if (onOff == OnOffState.UNKNOWN) {
                    cv.put("ReadyToCloudify", Integer.valueOf(CloudifyState.READY.ordinal()));
                }
            } else {
                // On a single device the group is not made ready, and its notify state is reset to
                // WAITING_NEXT_SYNC from every state, since all of NotifyState.values() is passed.
                // This write happens outside the transaction below.
                cv.put("ReadyToCloudify", Integer.valueOf(CloudifyState.NO.ordinal()));
                setNotifyState(packageName, NotifyState.values(), NotifyState.WAITING_NEXT_SYNC);
            }
        } else if (!whitelisted) {
            cv.put("ReadyToCloudify", Integer.valueOf(CloudifyState.NO.ordinal()));
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int rows = updateSyncGroup(db, packageName, cv);
            // Commits only when exactly one row matched. Zero or several matches are logged and
            // rolled back because setTransactionSuccessful is never called.
            if (rows == 1) {
                db.setTransactionSuccessful();
                notifyRowChanged(getRowByName(packageName), "setOnlySyncGroupSupportInfo");
            } else if (rows == 0) {
                Log.e(TAG, "Don't know about SyncGroup " + packageName);
            } else {
                Log.e(TAG, "Multiple sync groups with name " + packageName);
            }
        } finally {
            db.endTransaction();
        }
    }

    private boolean isFirstSyncBlacklisted(String packageName, boolean whitelisted) {
        // During the first sync, or when the package is now blacklisted, this is never a
        // transition.
        if (mFirstSyncPref.isFirstSync() || !whitelisted) {
            return false;
        }
        SyncGroupRow row = getRowByName(packageName);
        // Requires an existing, syncable row whose stored support type is still BLACKLISTED,
        // meaning the whitelisting has not been written yet.
        return row != null && row.isSyncable() && row.supportType == ApplicationSupportType.BLACKLISTED;
    }

    public String[] getNamesByState(SyncGroupState state) {
        // The ordinal is an int taken from the enum, so concatenating it into the selection cannot
        // inject text.
        String selection = "SyncGroupState=" + state.ordinal();
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("SyncGroup",
                new String[]{"SyncGroupName"}, selection, null, null, null, null)) {
            // The array is sized from the cursor count; with no rows moveToFirst leaves the cursor
            // after the last row, the loop is skipped and an empty array is returned.
            String[] result = new String[cursor.getCount()];
            cursor.moveToFirst();
            int i = 0;
            while (!cursor.isAfterLast()) {
                result[i] = cursor.getString(cursor.getColumnIndex("SyncGroupName"));
                cursor.moveToNext();
                i++;
            }
            return result;
        }
    }

    public boolean needsAppInfoRefresh(String packageName) {
        try (Cursor cursor = querySyncGroup(databaseHelper.getReadableDatabase(), packageName,
                new String[]{"SyncGroupName", "AppLabel", "AppIconHash", "OnOff"})) {
            // A missing row also counts as needing a refresh.
            if (cursor.moveToFirst()) {
                int appLabelIndex = cursor.getColumnIndex("AppLabel");
                // A null or empty label, or a null or empty icon hash, forces a refresh before the
                // on/off state is looked at.
                if (cursor.isNull(appLabelIndex) || cursor.getString(appLabelIndex).equals("")) {
                    return true;
                }
                int appIconHashIndex = cursor.getColumnIndex("AppIconHash");
                if (cursor.isNull(appIconHashIndex) || cursor.getString(appIconHashIndex).isEmpty()) {
                    return true;
                }
                // With label and icon present, a refresh is skipped only when the on/off state
                // counts as installed.
                OnOffState state = OnOffState.values()[cursor.getInt(cursor.getColumnIndex("OnOff"))];
                if (state.isInstalled()) {
                    return false;
                }
                return true;
            }
            return true;
        }
    }

    public boolean hasActiveSyncGroup(String packageName) {
        // Only UNINSTALLED_OFF and UNINSTALLED_ON are excluded, so a row in UNINSTALLED_UNKNOWN
        // still counts as active.
        String selection = "SyncGroupName = ? AND OnOff NOT IN (" + joinIntegers(new int[]{OnOffState.UNINSTALLED_OFF.ordinal(), OnOffState.UNINSTALLED_ON.ordinal()}) + ")";
        String[] selectionArgs = new String[]{packageName};
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("SyncGroup",
                null, selection, selectionArgs, null, null, null)) {
            boolean exists = cursor.getCount() > 0;
            return exists;
        }
    }

    public boolean addLocalApplication(String packageName, String appLabel, byte[] appIcon, boolean needsInitialSync, ScanType type) {
        SyncGroupRow row = null;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] columns = new String[]{"OnOff"};
        String iconHash;
        try {
            // Both icon blobs are stored before the transaction starts; a failure of either
            // returns false with no row written, although the first blob may already be stored.
            iconHash = databaseHelper.getBlobStore().putBlobFromBytes(appIcon);
        } catch (IOException ex) {
            Log.e(TAG, "unable to save icon to blob store for package " + packageName, ex);
            return false;
        }
        String launcherIconHash;
        try {
            launcherIconHash = databaseHelper.getBlobStore().putBlobFromBytes(decodeBadgedIcon(appContext, appIcon));
        } catch (IOException ex) {
            Log.e(TAG, "unable to save launcher icon to blob store for package " + packageName, ex);
            return false;
        }
        // Counted before the transaction so the first-ever row can be detected after it ends.
        long rowCountBefore = DatabaseUtils.queryNumEntries(db, "SyncGroup");
        db.beginTransaction();
        try (Cursor cursor = querySyncGroup(db, packageName, columns)) {
            ContentValues values = new ContentValues();
            // These values apply to both paths: an existing or new row always goes back to needing
            // registration with a fresh label, icon, installer and cleared progress.
            values.put("SyncGroupState", Integer.valueOf(SyncGroupState.NEEDS_REGISTER_SYNC_GROUP.ordinal()));
            values.put("AppLabel", appLabel);
            values.put("AppIconHash", iconHash);
            values.putNull("UiProgress");
            values.put("InstallerPackageName", PackageUtils.getInstallerPackageName(appContext, packageName));
            if (cursor.moveToFirst()) {
                // A reinstalled app keeps its earlier choice: each uninstalled state maps to its
                // installed counterpart, and an installed state is left unchanged.
                OnOffState onOff = OnOffState.values()[cursor.getInt(cursor.getColumnIndex("OnOff"))];
                if (onOff == OnOffState.UNINSTALLED_OFF) {
                    values.put("OnOff", Integer.valueOf(OnOffState.OFF.ordinal()));
                } else if (onOff == OnOffState.UNINSTALLED_ON) {
                    values.put("OnOff", Integer.valueOf(OnOffState.ON.ordinal()));
                } else if (onOff == OnOffState.UNINSTALLED_UNKNOWN) {
                    values.put("OnOff", Integer.valueOf(OnOffState.UNKNOWN.ordinal()));
                }
                // The existing-row path does not update the launcher icon hash, the backup state
                // or the scan type.
                if (updateSyncGroup(db, packageName, values) != 1) {
                    Log.e(TAG, "Update of " + packageName + " failed.");
                } else {
                    row = getRowByName(packageName);
                    db.setTransactionSuccessful();
                }
            } else {
                // A new row starts with an UNKNOWN on/off choice and a backup state of
                // PENDING_BACKUP or NONE, depending on needsInitialSync.
                values.put("SyncGroupName", packageName);
                values.put("OnOff", Integer.valueOf(OnOffState.UNKNOWN.ordinal()));
                values.put("LauncherAppIconHash", launcherIconHash);
                if (needsInitialSync) {
                    values.put("PendingInitialBackup", Integer.valueOf(BackupState.PENDING_BACKUP.ordinal()));
                } else {
                    values.put("PendingInitialBackup", Integer.valueOf(BackupState.NONE.ordinal()));
                }
                values.put("ApplicationFoundScanType", Integer.valueOf(type.ordinal()));
                try {
                    if (db.insert("SyncGroup", null, values) == -1) {
                        Log.e(TAG, "Insertion of " + packageName + " failed.");
                    } else {
                        row = getRowByName(packageName);
                        db.setTransactionSuccessful();
                    }
                } catch (SQLException se) {
                    Log.e(TAG, "addLocalApplication failed", se);
                }
            }
        } finally {
            db.endTransaction();
        }
        // The scan-done event fires only when the table went from empty to exactly one row through
        // this call.
        if (rowCountBefore == 0) {
            long newRowCount = DatabaseUtils.queryNumEntries(db, "SyncGroup");
            if (newRowCount == 1) {
                notifyInitialScanDone();
            }
        }
        // Notification happens after the transaction has ended, and true is returned only when a
        // row was written and read back.
        if (row != null) {
            notifyRowChanged(row, "addLocalApplication() " + packageName);
            return true;
        }
        return false;
    }

    public boolean removeLocalApplication(String packageName) {
        SyncGroupRow row = null;
        String[] columns = new String[]{"SyncGroupName", "OnOff", "SyncGroupState"};
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try (Cursor cursor = querySyncGroup(db, packageName, columns)) {
            if (cursor.moveToFirst()) {
                SyncGroupState state = SyncGroupState.values()[cursor.getInt(cursor.getColumnIndex("SyncGroupState"))];
                OnOffState onOff = OnOffState.values()[cursor.getInt(cursor.getColumnIndex("OnOff"))];
                // An unregistered, uninstalled group has nothing left to remove
                if (!(state.equals(SyncGroupState.UNREGISTERED) && !onOff.isInstalled())) {
                    ContentValues values = new ContentValues();
                    // Registered or upgrading groups need a server-side unregister first; groups
                    // never registered go straight to UNREGISTERED.
                    if (state.equals(SyncGroupState.REGISTERED) || state.equals(SyncGroupState.NEEDS_UPGRADE)) {
                        values.put("SyncGroupState", Integer.valueOf(SyncGroupState.NEEDS_UNREGISTER_SYNC_GROUP.ordinal()));
                    } else {
                        values.put("SyncGroupState", Integer.valueOf(SyncGroupState.UNREGISTERED.ordinal()));
                    }
                    // The on/off choice is kept but marked uninstalled, so addLocalApplication can
                    // restore it on reinstall. The pending initial backup is cleared as well.
                    if (onOff.equals(OnOffState.OFF)) {
                        values.put("OnOff", Integer.valueOf(OnOffState.UNINSTALLED_OFF.ordinal()));
                    } else if (onOff.equals(OnOffState.ON)) {
                        values.put("OnOff", Integer.valueOf(OnOffState.UNINSTALLED_ON.ordinal()));
                    } else if (onOff.equals(OnOffState.UNKNOWN)) {
                        values.put("OnOff", Integer.valueOf(OnOffState.UNINSTALLED_UNKNOWN.ordinal()));
                    }
                    values.put("PendingInitialBackup", Integer.valueOf(BackupState.NONE.ordinal()));
                    // Commits only when exactly one row changed; otherwise the method rolls back
                    // and returns false.
                    if (updateSyncGroup(db, packageName, values) == 1) {
                        row = getRowByName(packageName);
                        db.setTransactionSuccessful();
                    }
                }
            }
        } finally {
            db.endTransaction();
        }
        if (row != null) {
            notifyRowChanged(row, "removeLocalApplication() " + packageName);
            return true;
        }
        return false;
    }

    /**
     * Returns true when no row exists for the package.
     */
    public boolean hasNoSyncGroupRow(String packageName) {
        try (Cursor cursor = querySyncGroup(databaseHelper.getReadableDatabase(), packageName,
                new String[]{"SyncGroupName"})) {
            if (cursor.moveToFirst()) {
                return false;
            }
            return true;
        }
    }

    public void addRemoteApplication(String packageName, String appLabel, byte[] appIcon, String installerPackageName) {
        SyncGroupRow row = null;
        String iconHash;
        try {
            // Both blobs are stored even when a row already exists and nothing will be inserted.
            iconHash = databaseHelper.getBlobStore().putBlobFromBytes(appIcon);
        } catch (IOException ex) {
            Log.e(TAG, "unable to save icon to blob store for package " + packageName, ex);
            return;
        }
        String launcherIconHash;
        try {
            launcherIconHash = databaseHelper.getBlobStore().putBlobFromBytes(decodeBadgedIcon(appContext, appIcon));
        } catch (IOException ex) {
            Log.e(TAG, "unable to save launcher icon to blob store for package " + packageName, ex);
            return;
        }
        String[] columnsToRead = new String[]{"SyncGroupState", "OnOff", "AppIconHash", "AppLabel"};
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try (Cursor cursor = querySyncGroup(db, packageName, columnsToRead)) {
            // Only a missing package gets a row; an existing row is left as is, whatever its label
            // or icon.
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("SyncGroupName", packageName);
                values.put("AppLabel", appLabel);
                values.put("AppIconHash", iconHash);
                // A remote-only app starts as uninstalled with an unknown choice and an UNKNOWN
                // group state.
                values.put("OnOff", Integer.valueOf(OnOffState.UNINSTALLED_UNKNOWN.ordinal()));
                values.put("LauncherAppIconHash", launcherIconHash);
                values.put("InstallerPackageName", installerPackageName);
                values.put("SyncGroupState", Integer.valueOf(SyncGroupState.UNKNOWN.ordinal()));
                if (db.insert("SyncGroup", null, values) == -1) {
                    Log.e(TAG, "failed to insert of remote app pkgname=" + packageName);
                } else {
                    row = getRowByName(packageName);
                    db.setTransactionSuccessful();
                }
            }
        } finally {
            db.endTransaction();
        }
        if (row != null) {
            notifyRowChanged(row, "addRemoteApplication " + packageName);
        }
    }

    public void setProgressMessageForPackage(String packageName, String text) {
        ContentValues values = new ContentValues();
        // A null text clears the progress message instead of storing a string.
        if (text == null) {
            values.putNull("UiProgress");
        } else {
            values.put("UiProgress", text);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        SyncGroupRow row = null;
        db.beginTransaction();
        try {
            // Commits and notifies only when exactly one row matched.
            if (updateSyncGroup(db, packageName, values) == 1) {
                row = getRowByName(packageName);
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        if (row != null) {
            notifyRowChanged(row, "setProgressMessageForPackage " + packageName);
        }
    }

    /**
     * A missing row yields UNKNOWN. Installed states (OFF, ON, UNKNOWN) map to ON or OFF;
     * uninstalled states map to UNINSTALLED_ON or UNINSTALLED_OFF, so toggling never changes
     * whether the app is installed.
     */
    private OnOffState computeOnOffState(String packageName, boolean onOrOff) {
        OnOffState newState = OnOffState.UNKNOWN;
        String[] columns = new String[]{"OnOff"};
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try (Cursor cursor = querySyncGroup(db, packageName, columns)) {
            if (cursor.moveToNext()) {
                OnOffState currentState = OnOffState.values()[cursor.getInt(cursor.getColumnIndex("OnOff"))];
                if (EnumUtils.containsEnum(currentState, OnOffState.OFF, OnOffState.ON, OnOffState.UNKNOWN)) {
                    newState = onOrOff ? OnOffState.ON : OnOffState.OFF;
                } else {
                    newState = onOrOff ? OnOffState.UNINSTALLED_ON : OnOffState.UNINSTALLED_OFF;
                }
            }
        }
        return newState;

    }

    public void setApplicationSyncOnOff(String packageName, boolean onOrOff) {
        SyncGroupRow row = null;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        OnOffState newState = computeOnOffState(packageName, onOrOff);
        ContentValues values = new ContentValues();
        values.put("OnOff", Integer.valueOf(newState.ordinal()));
        int rows = updateSyncGroup(db, packageName, values);
        // Only the installed states trigger backup side effects: OFF deletes the pending backup
        // and ON queues an initial backup, which posts its own row notification. The uninstalled
        // states and UNKNOWN do neither.
        if (newState == OnOffState.OFF) {
            databaseHelper.getPendingBackupDao().deletePendingBackup(packageName);
        } else if (newState == OnOffState.ON) {
            setPendingInitialBackupState(packageName, BackupState.PENDING_BACKUP);
        }
        // For an unknown package the computed state is UNKNOWN, the update matches nothing, no
        // broadcast is sent and the failure is logged.
        if (rows != 0) {
            row = getRowByName(packageName);
            ServiceBroadcasts.sendAppSyncOnOffChanged(appContext, packageName, onOrOff);
        }
        if (row != null) {
            notifyRowChanged(row, "setApplicationSyncOnOff " + packageName);
        } else {
            Log.e(TAG, "Failed to toggle onoff for packagename=" + packageName + " onoff=" + onOrOff);
        }
    }

    public void resetRuleCursors() {
        ContentValues values = new ContentValues();
        // Every row gets the text "-1" with no WHERE clause; an empty table updates nothing and is
        // logged as an error.
        values.put("ApplicationSupportRuleCursor", "-1");
        if (databaseHelper.getWritableDatabase().update("SyncGroup", values, null, null) == 0) {
            Log.e(TAG, "Reset all app support rule cursors did not update any rows");
        }
    }

    public boolean isSyncOn(String packageName) {
        try (Cursor cursor = querySyncGroup(databaseHelper.getReadableDatabase(), packageName,
                new String[]{"OnOff"})) {
            if (!cursor.moveToFirst()) {
                return false;
            }
            // ON, UNINSTALLED_ON, UNKNOWN and UNINSTALLED_UNKNOWN all count as on, so only an
            // explicit off choice, or a missing row, returns false.
            boolean syncOn = EnumUtils.containsOrdinal(
                    cursor.getInt(cursor.getColumnIndex("OnOff")),
                    OnOffState.ON, OnOffState.UNINSTALLED_ON, OnOffState.UNKNOWN, OnOffState.UNINSTALLED_UNKNOWN);
            return syncOn;
        }
    }

    public boolean isWhitelisted(String packageName) {
        SyncGroupRow sg = getRowByName(packageName);
        // A missing row counts as not whitelisted.
        return sg != null && sg.supportType == ApplicationSupportType.WHITELISTED;
    }

    public SyncGroupState getSyncGroupState(String packageName) {
        try (Cursor cursor = querySyncGroup(databaseHelper.getReadableDatabase(), packageName,
                new String[]{"SyncGroupState"})) {
            SyncGroupState state;
            if (cursor.moveToFirst()) {
                state = SyncGroupState.values()[cursor.getInt(cursor.getColumnIndex("SyncGroupState"))];
                return state;
            }
            // A missing row reports UNKNOWN, the same value a stored UNKNOWN state gives, so
            // callers cannot tell the two apart here.
            state = SyncGroupState.UNKNOWN;
            return state;
        }
    }

    public List getCloudifiedOrSynced() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        List selectableRows = new ArrayList();
        try (Cursor cursor = db.query("SyncGroup", columns,
                "CloudifiedTimestamp IS NOT NULL OR LastSync IS NOT NULL", null, null, null, null)) {
            while (cursor.moveToNext()) {
                selectableRows.add(readRow(cursor));
            }
        }
        return selectableRows;
    }

    public Map getRegisteredCursors() {
        String[] nestedColumns = new String[]{"Metadata.SyncGroupId", "Metadata.SyncGroupCursor"};
        Map cursors = new HashMap();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The filters sit in the ON clause of an inner join, which gives the same rows as a WHERE
        // clause: the group must be on or unknown, registered and whitelisted. Ordinals are
        // concatenated as integers.
        builder.setTables("Metadata INNER JOIN SyncGroup ON Metadata.SyncGroupId = SyncGroup.SyncGroupId"
                + " AND (SyncGroup.OnOff == " + OnOffState.ON.ordinal() + " OR SyncGroup.OnOff == " + OnOffState.UNKNOWN.ordinal() + ")"
                + " AND SyncGroup.SyncGroupState == " + SyncGroupState.REGISTERED.ordinal() + " AND ApplicationSupportType == " + ApplicationSupportType.WHITELISTED.ordinal());
        try (Cursor cursor = builder.query(databaseHelper.getReadableDatabase(), nestedColumns, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Maps SyncGroupId to the stored server cursor; if several Metadata rows share an
                // id, the last one read wins.
                cursors.put(Long.valueOf(cursor.getLong(cursor.getColumnIndex("SyncGroupId"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("SyncGroupCursor"))));
            }
        }
        return cursors;
    }

    public boolean hasConflicts() {
        // True when any Metadata row is in conflict for a group whose initial backup has not
        // reached BACKUP_COMPLETED.
        String selection = "SyncGroupSyncState = " + ChangeListState.IN_CONFLICT.ordinal() + " AND PendingInitialBackup != " + BackupState.BACKUP_COMPLETED.ordinal();
        String[] columns = new String[]{"Metadata.SyncGroupId"};
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("Metadata INNER JOIN SyncGroup ON Metadata.SyncGroupId = SyncGroup.SyncGroupId");
        try (Cursor cursor = builder.query(databaseHelper.getReadableDatabase(), columns, selection, null, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    public String getExcludeFileRegex(String packageName) {
        String str = null;
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("Metadata",
                new String[]{"ExcludeFileRegex"}, "SyncGroupName = ?", new String[]{packageName}, null, null, null)) {
            if (cursor.moveToFirst()) {
                str = cursor.getString(cursor.getColumnIndex("ExcludeFileRegex"));
            } else {
                Log.e(TAG, "Cannot find row with package name " + packageName + " in table Metadata");
            }
        }
        return str;
    }

    public Map getRuleCursorMap() {
        Map result = new HashMap();
        // Covers every row, including uninstalled and unregistered ones, keyed by package name.
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("SyncGroup", new String[]{"SyncGroupName", "ApplicationSupportRuleCursor"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(cursor.getColumnIndex("SyncGroupName")), cursor.getString(cursor.getColumnIndex("ApplicationSupportRuleCursor")));
            }
        }
        return result;
    }

    public void resetScan() {
        // Clearing the flag lets the next recountInitialScan post progress again; the reset event
        // is posted regardless.
        this.scanDone = false;
        notifyReset();
    }

    public void setPendingInitialBackupState(String packageName, BackupState state) {
        ContentValues values = new ContentValues();
        values.put("PendingInitialBackup", Integer.valueOf(state.ordinal()));
        // Zero matched rows is only logged, so an unknown package is not an error for callers.
        if (updateSyncGroup(databaseHelper.getWritableDatabase(), packageName, values) == 0) {
            Log.e(TAG, "Don't know about SyncGroup " + packageName);
        } else {
            notifyRowChanged(getRowByName(packageName), "setPendingInitialBackupState(" + state.name() + ") " + packageName);
        }
    }

    public void setShowInFileExplorer(String packageName, boolean show) {
        ContentValues values = new ContentValues();
        values.put("ShowInFileExplorer", Integer.valueOf(show ? 1 : 0));
        // The result count is ignored and no listeners are notified, so UI rows are not refreshed
        // by this change.
        updateSyncGroup(databaseHelper.getWritableDatabase(), packageName, values);
    }

    public List getPendingBackupNames() {
        String where = String.format(Locale.US, "%s = ?", new Object[]{"PendingInitialBackup"});
        // Only the column name is formatted in; the state ordinal is bound as an argument.
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("SyncGroup", new String[]{"SyncGroupName"}, where, new String[]{String.valueOf(BackupState.PENDING_BACKUP.ordinal())}, null, null, null)) {
            List<String> packages = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(cursor.getColumnIndex("SyncGroupName")));
            }
            return packages;
        }
    }

    public List getPendingInitialBackupRows() {
        // Despite the method name, this selects whitelisted rows added by a normal scan whose
        // backup state is NONE.
        String[] whereArgs = new String[]{String.valueOf(BackupState.NONE.ordinal()), String.valueOf(ApplicationSupportType.WHITELISTED.ordinal()), String.valueOf(ScanType.NORMAL_ADDITION.ordinal())};
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        List selectableRows = new ArrayList();
        try (Cursor cursor = db.query("SyncGroup", columns, "PendingInitialBackup" + " = ? AND " + "ApplicationSupportType" + " = ? AND " + "ApplicationFoundScanType" + " = ?", whereArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                selectableRows.add(readRow(cursor));
            }
        }
        return selectableRows;
    }

    public void markSyncCompleted(List groupRows) {
        if (!groupRows.isEmpty()) {
            // Ids are numeric longs, so joining them into the IN list cannot inject text. For rows
            // with ids 4 and 9 the clause is "SyncGroupId in (4,9)".
            List<Long> ids = new ArrayList(groupRows.size());
            Iterator it = groupRows.iterator();
            while (it.hasNext()) {
                ids.add(Long.valueOf(((SyncGroupRow) it.next()).id));
            }
            String joinedIds = TextUtils.join(",", ids);
            String whereClause = "SyncGroupId in (" + joinedIds + ")";
            ContentValues values = new ContentValues();
            values.put("PendingInitialBackup", Integer.valueOf(BackupState.SYNC_COMPLETED.ordinal()));
            // Uses the raw clock, not checkedCurrentTime, so no build-time check applies here.
            values.put("CloudifiedTimestamp", Long.valueOf(System.currentTimeMillis()));
            // If no id matched, the method returns before notifying; otherwise each row is re-read
            // by name and a missing row is logged by notifyRowChanged.
            if (databaseHelper.getWritableDatabase().update("SyncGroup", values, whereClause, null) == 0) {
                Log.e(TAG, "Don't know about SyncGroupIds " + joinedIds);
                return;
            }
            Iterator rowIterator = groupRows.iterator();
            while (rowIterator.hasNext()) {
                notifyRowChanged(getRowByName(((SyncGroupRow) rowIterator.next()).packageName), "setOnlySyncGroupState");
            }
        }
    }

    /**
     * Counts whitelisted rows whose backup ordinal is in the list; all columns are fetched only to
     * read the cursor count.
     */
    private int countByPendingBackup(int[] backupStateOrdinals) {
        String whereClause = "PendingInitialBackup in (" + joinIntegers(backupStateOrdinals) + ") AND ApplicationSupportType = ?";
        String[] whereArgs = new String[]{String.valueOf(ApplicationSupportType.WHITELISTED.ordinal())};
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("SyncGroup", null, whereClause, whereArgs, null, null, null)) {
            int count = cursor.getCount();
            return count;
        }
    }

    /**
     * Expects at least one number; {1, 3} becomes "1,3", with the last element appended after the
     * loop so no trailing comma appears.
     */
    private String joinIntegers(int[] numbers) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < numbers.length - 1; i++) {
            builder.append(numbers[i]).append(",");
        }
        builder.append(numbers[numbers.length - 1]);
        return builder.toString();
    }

    public int countPendingBackup() {
        // Completed initial backups still count as pending here until they reach SYNC_COMPLETED.
        return countByPendingBackup(new int[]{BackupState.PENDING_BACKUP.ordinal(), BackupState.BACKUP_COMPLETED.ordinal()});
    }

    public int countSyncCompleted() {
        return countByPendingBackup(new int[]{BackupState.SYNC_COMPLETED.ordinal()});
    }

    public boolean isPendingBackupState(String packageName, BackupState state) {
        try (Cursor cursor = querySyncGroup(databaseHelper.getReadableDatabase(), packageName,
                new String[]{"PendingInitialBackup"})) {
            boolean matched;
            if (cursor.moveToFirst()) {
                // A missing row never matches any state.
                matched = state.ordinal() == cursor.getInt(cursor.getColumnIndex("PendingInitialBackup"));
                return matched;
            }
            matched = false;
            return matched;
        }
    }

    /**
     * Returns the number of initially scanned groups pending backup and whether all of them are registered.
     */
    public Pair getInitialScanStatus() {
        String selection = "ApplicationFoundScanType = ? AND PendingInitialBackup NOT IN (" + joinIntegers(new int[]{BackupState.NONE.ordinal(), BackupState.UNKNOWN.ordinal()}) + ")";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(ScanType.INITIAL_SCAN.ordinal());
        String[] columns = new String[]{"SyncGroupState"};
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("SyncGroup",
                columns, selection, selectionArgs, null, null, null)) {
            boolean allRegistered = true;
            // Stops at the first group that is not registered; the count is taken from the cursor,
            // not from the loop, so it covers every matching row either way.
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("SyncGroupState")) != SyncGroupState.REGISTERED.ordinal()) {
                    allRegistered = false;
                    break;
                }
            }
            // With no matching rows the result is (0, true).
            int total = cursor.getCount();
            return new Pair(Integer.valueOf(total), Boolean.valueOf(allRegistered));
        }
    }

    void notifyRowChanged(SyncGroupRow row, String reason) {
        // A null row is accepted and only logged, which lets callers pass a re-read row without
        // checking it first.
        if (row != null) {
            this.mainHandler.post(new SyncGroupChangeNotifier(this, row, reason));
        } else {
            Log.w(TAG, "Cannot notify listeners of null SyncGroup row change");
        }
    }

    public void notifyReset() {
        // Posted like the other events, so it runs after notifications already queued.
        this.mainHandler.post(new SyncGroupStartNotifier(this));
    }

    private void notifyInitialScanDone() {
        this.mainHandler.post(new SyncGroupStopNotifier(this));
    }

    private void notifyScanProgress(int workDone, int totalWork) {
        this.mainHandler.post(new SyncGroupProgressNotifier(this, workDone, totalWork));
    }

    private SyncGroupRow getRowByName(String packageName) {
        // Returns the first row with that name, or null; it reads through the readable database
        // even when called inside another method's write transaction.
        try (Cursor cursor = querySyncGroup(databaseHelper.getReadableDatabase(), packageName, columns)) {
            if (cursor.moveToNext()) {
                SyncGroupRow readRow = readRow(cursor);
                return readRow;
            }
            return null;
        }
    }

    /**
     * Package-private lookup by SyncGroupId; returns null when no row has that id.
     */
    SyncGroupRow getRowById(long id) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try (Cursor cursor = db.query("SyncGroup",
                columns, "SyncGroupId" + " = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (cursor.moveToNext()) {
                SyncGroupRow readRow = readRow(cursor);
                return readRow;
            }
            return null;
        }
    }

    public void setNotifyState(String packageName, NotifyState[] inStates, NotifyState changeTo) {
        // Wraps a single name in a list so the batch path below handles it.
        ArrayList<String> packageNames = new ArrayList<>();
        packageNames.add(packageName);
        setNotifyStates(packageNames, inStates, changeTo);
    }

    public void setNotifyStates(ArrayList packageNames, NotifyState[] inStates, NotifyState changeTo) {
        // Skips empty input, and also the no-op case of a single source state equal to the target.
        // With several source states the update runs even if the target is among them.
        if (!(packageNames.isEmpty() || (inStates.length == 1 && changeTo.equals(inStates[0])))) {
            String whereClause = "SyncGroupName" + " IN (" + DatabaseHelper.createPlaceholders(packageNames.size()) + ")";
            if (inStates.length != 0) {
                whereClause = whereClause + " AND NotifyOnSyncCompleted" + " IN (" + DatabaseHelper.createPlaceholders(inStates.length) + ")";
            }
            // Names first, then state ordinals, matching the placeholder order; an empty inStates
            // array applies the new state to every named row.
            String[] whereArgs = new String[(packageNames.size() + inStates.length)];
            packageNames.toArray(whereArgs);
            int index = packageNames.size();
            for (NotifyState state : inStates) {
                whereArgs[index] = String.valueOf(state.ordinal());
                index++;
            }
            ContentValues values = new ContentValues();
            values.put("NotifyOnSyncCompleted", Integer.valueOf(changeTo.ordinal()));
            databaseHelper.getWritableDatabase().update("SyncGroup", values, whereClause, whereArgs);
            // The broadcast and notifications go out for every name with a row, whether or not the
            // state filter matched it.
            ServiceBroadcasts.sendNotifyOnSyncCompletedChanged(appContext, packageNames);
            Iterator it = packageNames.iterator();
            while (it.hasNext()) {
                SyncGroupRow row = getRowByName((String) it.next());
                if (row != null) {
                    notifyRowChanged(row, "changedRecentlyWhitelisted");
                }
            }
        }
    }

    public List getByNotifyState(NotifyState... inStates) {
        List rows = new ArrayList();
        // One placeholder per requested state, bound to its ordinal in the same order.
        String selection = "NotifyOnSyncCompleted" + " IN (" + DatabaseHelper.createPlaceholders(inStates.length) + ")";
        String[] selectionArgs = new String[inStates.length];
        int c = 0;
        for (NotifyState state : inStates) {
            int c2 = c + 1;
            selectionArgs[c] = String.valueOf(state.ordinal());
            c = c2;
        }
        try (Cursor cursor = databaseHelper.getReadableDatabase().query("SyncGroup", columns,
                selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(readRow(cursor));
            }
        }
        return rows;
    }

    public void acknowledgeNotify(ArrayList packageNames) {
        if (!packageNames.isEmpty()) {
            String whereClause = "SyncGroupName" + " IN (" + DatabaseHelper.createPlaceholders(packageNames.size()) + ")";
            String[] whereArgs = (String[]) packageNames.toArray(new String[packageNames.size()]);
            ContentValues values = new ContentValues();
            // Unlike setNotifyStates, this sets ACKNOWLEDGED regardless of the current notify
            // state.
            values.put("NotifyOnSyncCompleted", Integer.valueOf(NotifyState.ACKNOWLEDGED.ordinal()));
            databaseHelper.getWritableDatabase().update("SyncGroup", values, whereClause, whereArgs);
            ServiceBroadcasts.sendNotifyOnSyncCompletedChanged(appContext, packageNames);
            Iterator it = packageNames.iterator();
            while (it.hasNext()) {
                SyncGroupRow row = getRowByName((String) it.next());
                if (row != null) {
                    notifyRowChanged(row, "changedRecentlyWhitelisted");
                }
            }
        }
    }

    private SyncGroupRow readRow(Cursor cursor) {
        String installerPackageName = null;
        // Every enum column is decoded with values()[ordinal], so the stored integers depend on
        // the declaration order of those enums; reordering their constants would change how
        // existing rows are read.
        long id = cursor.getLong(cursor.getColumnIndex("SyncGroupId"));
        SyncGroupState state = SyncGroupState.values()[cursor.getInt(cursor.getColumnIndex("SyncGroupState"))];
        String packageName = cursor.getString(cursor.getColumnIndex("SyncGroupName"));
        OnOffState onOffState = OnOffState.values()[cursor.getInt(cursor.getColumnIndex("OnOff"))];
        String progressMsg = cursor.getString(cursor.getColumnIndex("UiProgress"));
        String appLabel = cursor.getString(cursor.getColumnIndex("AppLabel"));
        String iconHash = cursor.getString(cursor.getColumnIndex("AppIconHash"));
        BackupState backupState = BackupState.values()[cursor.getInt(cursor.getColumnIndex("PendingInitialBackup"))];
        String ruleCursor = cursor.getString(cursor.getColumnIndex("ApplicationSupportRuleCursor"));
        ApplicationSupportType appSupportType = ApplicationSupportType.values()[cursor.getInt(cursor.getColumnIndex("ApplicationSupportType"))];
        ScanType scanType = ScanType.values()[cursor.getInt(cursor.getColumnIndex("ApplicationFoundScanType"))];
        long cloudifiedTimestamp = -1;
        long lastSync = -1;
        // Null timestamps come back as -1 rather than 0.
        if (!cursor.isNull(cursor.getColumnIndex("CloudifiedTimestamp"))) {
            cloudifiedTimestamp = cursor.getLong(cursor.getColumnIndex("CloudifiedTimestamp"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("LastSync"))) {
            lastSync = cursor.getLong(cursor.getColumnIndex("LastSync"));
        }
        // The installer package name is read only when the column is not null, leaving null
        // otherwise.
        int installerPackageIndex = cursor.getColumnIndex("InstallerPackageName");
        if (!cursor.isNull(installerPackageIndex)) {
            installerPackageName = cursor.getString(installerPackageIndex);
        }
        // Conflict takes priority over pending uploads; with neither the row reports success. Each
        // of these checks is a separate query per row read.
        SyncResult syncResult = SyncResult.SYNC_SUCCESS;
        if (databaseHelper.getChangeListDao().getInConflictChangeLists(id).size() != 0) {
            syncResult = SyncResult.SYNC_CONFLICT;
        } else if (databaseHelper.getChangeListDao().getPendingChangeListsForSyncGroup(id).size() > 0) {
            syncResult = SyncResult.SYNC_NETWORK_PENDING;
        }
        CloudifyState ready = CloudifyState.values()[cursor.getInt(cursor.getColumnIndex("ReadyToCloudify"))];
        NotifyState notifyState = NotifyState.values()[cursor.getInt(cursor.getColumnIndex("NotifyOnSyncCompleted"))];
        // The user preference defaults to true, and a row whose initial backup is completed always
        // auto-resolves whatever the preference says.
        boolean autoResolve = PreferenceManager.getDefaultSharedPreferences(this.appContext).getBoolean(appContext.getResources().getString(R.string.pref_key_auto_conflict_resolve), true) || backupState == BackupState.BACKUP_COMPLETED;
        // The icon hash is resolved to a blob-store file here, so rows carry a file rather than
        // the raw hash.
        return new SyncGroupRow(id, packageName, appLabel, state, onOffState,
                progressMsg, this.databaseHelper.getBlobStore().getBlobFile(iconHash),
                backupState, ruleCursor, syncResult, appSupportType, scanType, installerPackageName,
                cloudifiedTimestamp, lastSync, ready, notifyState, autoResolve);
    }

    /**
     * Rejects a clock that is not strictly later than the build time, as well as a missing build
     * time, so no timestamp earlier than the build is ever written by
     * setCloudifiedOrSyncedTimestamp.
     */
    private long checkedCurrentTime() throws SyncGroupStoreMessageException {
        long currentTime = System.currentTimeMillis();
        if (this.buildTime == null) {
            throw new SyncGroupStoreMessageException(this, "APK build time is missing.");
        } else if (this.buildTime.getTime() < currentTime) {
            return currentTime;
        } else {
            throw new SyncGroupStoreMessageException(this, "APK build time appears to be in the future... buildTime=" + this.buildTime + " SystemTime=" + new Date(currentTime));
        }
    }

    public SyncGroupRow findRow(String packageName) {
        // Public access to the name lookup; returns null when the package has no row.
        return getRowByName(packageName);
    }
}
