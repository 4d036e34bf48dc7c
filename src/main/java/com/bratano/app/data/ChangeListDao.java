/*
 * Keeps a local SQLite record of change lists (commits) per sync group in three tables: the change
 * lists themselves, the one file each data change list carries, and the shas a resolution change
 * list resolves. Local commits enter as COMMIT_PENDING and move to COMMIT_STARTED. Conflicting or
 * restored server commits are stored as IN_CONFLICT or RESTORE_PENDING until a resolution, a
 * replacement or a reset removes them. Every write runs in one transaction with the matching
 * update of the Metadata table through the metadata store, so the parent sha and group state
 * change with the rows. Types and states are stored as enum ordinals, so reordering ChangelistType
 * or ChangelistStatus changes the meaning of existing rows.
 */
package com.bratano.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.bratano.AuthorInfo;
import com.bratano.CommitRecord;
import com.bratano.ContentInfo;
import com.bratano.FileOperation;
import com.bratano.OperationType;
import com.bratano.ResolutionRecord;
import com.bratano.rpc.hash.CommitHashes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access object for the change list tables; one instance shares its DatabaseHelper across
 * calls and holds no other state.
 */
public class ChangeListDao {

  /**
   * Rows of change_list_file and change_list_resolution point at change_list rows through
   * change_list_id.
   */
  private static final String TABLE_CHANGE_LIST = "change_list";
  private static final String TABLE_CHANGE_LIST_FILE = "change_list_file";
  private static final String TABLE_CHANGE_LIST_RESOLUTION = "change_list_resolution";
  /**
   * This is the Metadata table also written through the metadata store; this class reads its sync
   * group id, name and parent change list columns, and joins it in queryChangeLists.
   */
  private static final String TABLE_SYNC_GROUP = "Metadata";

  /**
   * Autoincrement row id; 0 is never assigned, so queryChangeListIdBySha uses 0 for not found.
   */
  private static final String CHANGE_LIST_id = "change_list_id";
  private static final String CHANGE_LIST_sha256 = "change_list_sha256";
  private static final String SYNC_GROUP_ID = "sync_group_id";
  private static final String PARENT_CHANGE_LIST_SHA256 = "parent_change_list_sha256";
  private static final String TYPE = "type";
  private static final String STATE = "state";
  private static final String WINNING_CHANGE_LIST_SHA256 = "winning_change_list_sha256";
  private static final String CREATED_AT = "created_at";
  private static final String AUTHOR_DEVICE_ID = "author_device_id";
  private static final String AUTHOR_DEVICE_MODEL = "author_device_model";
  /**
   * Stored as 0 or 1 and read back as true when greater than 0.
   */
  private static final String IS_AUTO_RESOLVE_CANDIDATE = "is_auto_resolve_candidate";
  /**
   * For data change lists this is the file size given at commit time; restored and conflict change
   * lists store 0.
   */
  private static final String CHANGE_LIST_SIZE_BYTES = "change_list_size_bytes";
  private static final String FILE_sha256 = "file_sha256";
  private static final String FILE_SIZE_BYTES = "file_size_bytes";
  private static final String RESOLVING_CHANGE_LIST_ID = "resolving_change_list_id";
  /**
   * Holds shas rather than ids, so a resolved change list need not exist locally.
   */
  private static final String RESOLVED_CHANGE_LIST_sha256 = "resolved_change_list_sha256";

  // Columns of the Metadata table.
  private static final String METADATA_SYNC_GROUP_ID = "SyncGroupId";
  /**
   * Holds the sync group name; queryChangeLists selects it through the join with Metadata.
   */
  private static final String SYNC_GROUP_KEY_COLUMN = "SyncGroupName";

  /**
   * Supplies the database handles and the metadata, sync group and blob stores this class calls.
   */
  private final DatabaseHelper dbHelper;

  public ChangeListDao(final DatabaseHelper dbHelper) {
    this.dbHelper = dbHelper;
  }

  /**
   * Creates the tables and must run before any other method. Both child tables key on the change
   * list id and declare ON DELETE CASCADE to change_list. A file row is unique per change list and
   * file sha, and a resolution row is unique per resolving id and resolved sha.
   */
  public void createTables(final SQLiteDatabase db) {
    // 1. Create change_list table.
    db.execSQL(
        "CREATE TABLE " + TABLE_CHANGE_LIST + " ( " +
        CHANGE_LIST_id + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        CHANGE_LIST_sha256 + " TEXT NOT NULL UNIQUE," +
        SYNC_GROUP_ID + " INTEGER NOT NULL," +
        PARENT_CHANGE_LIST_SHA256 + " TEXT," +
        TYPE + " INTEGER NOT NULL," +
        STATE + " INTEGER NOT NULL," +
        WINNING_CHANGE_LIST_SHA256 + " TEXT," +
        CREATED_AT + " INTEGER," +
        AUTHOR_DEVICE_ID + " TEXT," +
        AUTHOR_DEVICE_MODEL + " TEXT," +
        IS_AUTO_RESOLVE_CANDIDATE + " INTEGER NOT NULL DEFAULT 0," +
        CHANGE_LIST_SIZE_BYTES + " INTEGER NOT NULL" +
        ");"
    );

    // 2. Create change_list_file table.
    db.execSQL(
        "CREATE TABLE " + TABLE_CHANGE_LIST_FILE + " ( " +
        CHANGE_LIST_id + " INTEGER NOT NULL," +
        FILE_sha256 + " TEXT NOT NULL," +
        FILE_SIZE_BYTES + " INTEGER NOT NULL," +
        "PRIMARY KEY (" + CHANGE_LIST_id + "," + FILE_sha256 + ")," +
        "FOREIGN KEY (" + CHANGE_LIST_id + ")" +
        " REFERENCES " + TABLE_CHANGE_LIST + "(" + CHANGE_LIST_id + ")" +
        " ON DELETE CASCADE" +
        ");"
    );

    // 3. Create change_list_resolution table.
    db.execSQL(
        "CREATE TABLE " + TABLE_CHANGE_LIST_RESOLUTION + " ( " +
        RESOLVING_CHANGE_LIST_ID + " INTEGER NOT NULL," +
        RESOLVED_CHANGE_LIST_sha256+ " TEXT NOT NULL," +
        "PRIMARY KEY (" + RESOLVING_CHANGE_LIST_ID + "," + RESOLVED_CHANGE_LIST_sha256 + ")," +
        "FOREIGN KEY (" + RESOLVING_CHANGE_LIST_ID + ")" +
        " REFERENCES " + TABLE_CHANGE_LIST + "(" + CHANGE_LIST_id + ")" +
        " ON DELETE CASCADE" +
        ");"
    );
  }

  /**
   * Drops the child tables before change_list, the reverse of creation order, because they
   * reference it.
   */
  public void dropTables(final SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGE_LIST_RESOLUTION);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGE_LIST_FILE);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGE_LIST);
  }

  /**
   * Records a local file commit as the new head of the sync group in one transaction. It replaces
   * any earlier COMMIT_PENDING data change list, inserts the new one and clears conflicts and
   * restores. It then points the Metadata parent at the new sha and, for auto-resolve candidates,
   * reports the backup as completed. A missing sync group throws and rolls everything back.
   */
  public void commitChangeList(
      final String syncGroupName,
      final String clientDeviceId,
      final String deviceModel,
      final String fileSha256,
      final long fileSizeBytes,
      final boolean isAutoResolveCandidate) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      // One timestamp feeds both the hashed record and the stored row, so getChangeList can
      // rebuild the same record later.
      final long createdAt = System.currentTimeMillis();
      // 1. Find the sync_group_id and current parentChangeListId.
      long syncGroupId = 0; // sync group id associated with sync group name.
      // Starts as the group's current head from Metadata; it may be replaced by the parent of a
      // pending change list below.
      String parentChangeListId = null; // current change list id for the sync group.
      // Looks up the group by name through a bound argument; with no matching row both values keep
      // their defaults.
      try (Cursor cursor =
          db.query(TABLE_SYNC_GROUP,
                new String[] {METADATA_SYNC_GROUP_ID, "ParentChangeListId"},
                "SyncGroupName = ?",
                new String[] {syncGroupName},
                null /* groupBy */,
                null /* having */,
                null /* orderBy */)) {
        if (cursor.moveToFirst()) {
          int syncGroupIdIndex = cursor.getColumnIndex(METADATA_SYNC_GROUP_ID);
          syncGroupId = cursor.getLong(syncGroupIdIndex);
          int parentChangeListIdIndex = cursor.getColumnIndex("ParentChangeListId");
          parentChangeListId = cursor.getString(parentChangeListIdIndex);
        }
      }
      // Sync group ids are treated as never 0, so 0 means the name had no Metadata row.
      if (syncGroupId == 0) {
        throw new RuntimeException("Could not find sync group id for: " + syncGroupName);
      }

      // If a commit pending change list exists, delete it.
      // There should be at most 1 change list in COMMIT_PENDING state for a sync group.
      final String selection =
          TYPE + " = " + ChangelistType.DATA_CHANGELIST.ordinal() + " AND " +
          STATE + " = " + ChangelistStatus.COMMIT_PENDING.ordinal() + " AND " +
          SYNC_GROUP_ID + " = " + syncGroupId;
      try (Cursor cursor =
          db.query(TABLE_CHANGE_LIST,
                new String[] {CHANGE_LIST_id, PARENT_CHANGE_LIST_SHA256},
                selection,
                null /* selectionArgs */,
                null /* groupBy */,
                null /* having */,
                null /* orderBy */)) {
        // More than one pending data change list breaks this class's rule of at most one, so the
        // commit fails instead of picking one.
        if (cursor.getCount() > 1) {
          throw new RuntimeException("Got " + cursor.getCount() +
              " CLs in COMMIT_PENDING state for sync group id: " + syncGroupId +
              " but expected at most 1");
        } else if (cursor.moveToFirst()) {
          int changeListIdIndex = cursor.getColumnIndex(CHANGE_LIST_id);
          long changeListId = cursor.getLong(changeListIdIndex);
          // The new change list takes over the replaced one's parent. Example: head A with pending
          // B on parent A gives the new C the parent A, not B.
          parentChangeListId = cursor.getString(
              cursor.getColumnIndex(PARENT_CHANGE_LIST_SHA256));
          // The new file's sha is excluded from blob deletion, so recommitting the same file keeps
          // its blob while the old row is deleted.
          deleteChangeListRecord(db, changeListId, Collections.singletonList(fileSha256));
        }
      }

      // 2. Insert the change list record.
      final String sha256 = computeChangeListSha(
          syncGroupId, parentChangeListId, createdAt, fileSha256, clientDeviceId, deviceModel);
      // Always inserted as COMMIT_PENDING and not as an auto-resolve candidate; the flag only
      // decides the backup report below.
      insertChangeList(db, syncGroupId, sha256, parentChangeListId, createdAt,
          clientDeviceId, deviceModel, ChangelistStatus.COMMIT_PENDING, false, fileSha256,
          fileSizeBytes);

      // 3. Delete the in conflict and restore pending change lists of the sync group.
      deleteConflictingChangeLists(db, syncGroupId, null /* fileShasToIgnore */);

      // 4. Update the ServerSync.
      dbHelper.getMetadataStore().updateParentChangeListAndState(
          db, syncGroupId, sha256, ChangeListState.NORMAL);
      // 5. Report the completed backup to the SyncGroupStore if requested.
      if (isAutoResolveCandidate) {
        dbHelper.getSyncGroupStore().setPendingInitialBackupState(
            syncGroupName, BackupState.BACKUP_COMPLETED);
      }
      // Only reached when every step succeeded; any exception skips it and endTransaction rolls
      // back all the writes.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Stores a server commit to be restored locally, unless it is already the head or local uploads
   * are pending. The early returns happen before anything is written, so the rollback in finally
   * leaves the database unchanged. On success the group is marked PENDING_RESTORE with one
   * RESTORE_PENDING change list.
   */
  public CommitResult restoreChangeList(final CommitRecord commitRecord,
      final String currentChangeListSha) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    final ChangelistStatus status = ChangelistStatus.RESTORE_PENDING;
    db.beginTransaction();
    try {
      // Check if the changeListId is same as current change list for the sync group.
      String parentChangeListSha = dbHelper.getMetadataStore().getParentChangeListId(
          commitRecord.getSyncGroupId());
      // currentChangeListSha must be non-null, since equals is called on it.
      boolean isAlreadyParent = currentChangeListSha.equals(parentChangeListSha);
      if (isAlreadyParent) {
        return CommitResult.ALREADY_PARENT;
      }
      // Skip the restore while uploads are pending for the sync group.
      List<Changelist> pendingChangelists = getPendingChangeListsForSyncGroup(
          commitRecord.getSyncGroupId());
      // Any COMMIT_PENDING or COMMIT_STARTED change list of the group blocks the restore, so local
      // work is uploaded first.
      if (pendingChangelists.size() > 0) {
        return CommitResult.PENDING_UPLOADS;
      }

      // Only the first operation is used; its target path is the file sha, matching
      // buildFileMetadata, and a record with no operations makes this call fail.
      final String fileSha256 = commitRecord.getOperations(0).getTargetPath();
      // Delete conflicting change lists.
      deleteConflictingChangeLists(db, commitRecord.getSyncGroupId(),
          Collections.singletonList(fileSha256));
      // Insert the change list with RESTORE_PENDING state.
      final AuthorInfo metadata = commitRecord.getMetadata();
      // Stored with the commit's own sha, parent and author data and size 0; the file sha was kept
      // out of the blob deletion above, so a blob it shares with a removed conflict stays.
      insertChangeList(db, commitRecord.getSyncGroupId(),
          currentChangeListSha, commitRecord.getParentChangeListSha(),
          metadata.getCreateTimeMs(), metadata.getClientDeviceId(), metadata.getDeviceModel(),
          status, false /*restore change lists are not auto-resolve candidates*/,
          fileSha256, 0 /* fileSizeBytes*/);
      // Mark the sync group as pending restore.
      dbHelper.getMetadataStore().setSyncGroupState(
          db, commitRecord.getSyncGroupId(), ChangeListState.PENDING_RESTORE);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return CommitResult.SUCCESS;
  }

  /**
   * Replaces all conflicting and restore-pending change lists of the group with a COMMIT_PENDING
   * resolution change list. Its sha is the hash of the group id, winner and resolved shas. The new
   * change list becomes the group's parent with state NORMAL, all in one transaction.
   */
  public void commitResolution(long syncGroupId, String winningCLSha, long totalCLSizeBytes,
                               List<String> resolvedCLShaList) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
        // Deleting first also deletes the blobs of those change lists, since no file shas are
        // excluded.
        deleteConflictingChangeLists(db, syncGroupId, null /* excludeFileShas */);
        // The sha covers the list order, so the same shas in another order give another sha.
        final String sha256 =
                CommitHashes.hash(ResolutionRecord.newBuilder()
                .setSyncGroupId(syncGroupId)
                .setWinningChangeListSha(winningCLSha)
                .addAllResolvedChangeListShas(resolvedCLShaList).build());
        // Throws when fewer than two shas are resolved, rolling back the deletion above.
        insertResolutionChangeList(db, syncGroupId, sha256, totalCLSizeBytes,
                winningCLSha, resolvedCLShaList);

        // Update the ServerSync.
        dbHelper.getMetadataStore().updateParentChangeListAndState(
                db, syncGroupId, sha256, ChangeListState.NORMAL);
        db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Stores server commits that conflict with the local state as IN_CONFLICT and marks the group
   * IN_CONFLICT. Each pair is a change list sha and its commit record. It returns false without
   * writing when local uploads make the conflict unusable. Rows that already exist under a given
   * sha are updated in place, and all other shas get new rows.
   */
  public boolean createConflictChangeLists(
      long syncGroupId,
      final List<Pair<String, CommitRecord>> commitRecords,
      String autoResolveCandidateSha256) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      final List<Changelist> pendingChangelists = getPendingChangeListsForSyncGroup(syncGroupId);
      // Two or more pending uploads mean the local state cannot be matched against the given
      // commits, so nothing is stored.
      if (pendingChangelists.size() > 1) {
        return false;
      } else if (pendingChangelists.size() == 1) {
        // With exactly one pending upload, the set is kept only if some pair's sha equals that
        // change list's commitToken; otherwise the call gives up.
        final String commitToken = pendingChangelists.get(0).commitToken;
        boolean needToCancel = true;
        for (Pair<String, CommitRecord> entry : commitRecords) {
          needToCancel = commitToken.equals(entry.first) ? false : needToCancel;
        }
        if (needToCancel) {
          return false;
        }
      }

      // If a CL is already inserted with the sha of the "in conflict" change list, update the
      // existing change list's state to IN_CONFLICT.
      ContentValues values = new ContentValues();
      // Collected before the deletion so the blobs of these commits' files survive
      // deleteConflictingChangeLists.
      final List<String> commitRecordFileShas = new ArrayList<>(commitRecords.size());
      for (Pair<String, CommitRecord> entry : commitRecords) {
        commitRecordFileShas.add(entry.second.getOperations(0).getTargetPath());
      }
      // Deletes the in conflict and restore pending change lists, keeping the files of these
      // commit records.
      deleteConflictingChangeLists(db, syncGroupId, commitRecordFileShas);
      // Example: with autoResolveCandidateSha256 "x" and pairs for "x" and "y", only the "x" row
      // gets the auto-resolve flag.
      for (Pair<String, CommitRecord> entry : commitRecords) {
        final String changeListSha256 = entry.first;
        final boolean isAutoResolveCandidate = changeListSha256.equals(autoResolveCandidateSha256);
        final CommitRecord commitRecord = entry.second;
        final String fileSha256 = commitRecord.getOperations(0).getTargetPath();
        // Returns 0 when the sha is unknown; a real id is always positive, so this picks update or
        // insert.
        final long changeListId = queryChangeListIdBySha(db, changeListSha256);
        if (changeListId > 0) {
          final String selection = CHANGE_LIST_id + " = " + changeListId;
          values.clear();
          values.put(STATE, ChangelistStatus.IN_CONFLICT.ordinal());
          values.put(TYPE, ChangelistType.DATA_CHANGELIST.ordinal());
          values.put(IS_AUTO_RESOLVE_CANDIDATE, isAutoResolveCandidate);
          // Forces the type to DATA_CHANGELIST and keeps the row's other columns, such as size and
          // parent.
          if (db.update(TABLE_CHANGE_LIST, values, selection, null) != 1) {
            throw new RuntimeException("Unknown change_list_id: " + changeListId);
          }
          // A row that already has a different file sha makes this throw, which rolls back the
          // whole conflict set.
          insertFileShaIfAbsent(db, changeListId, fileSha256, 0 /* fileSize */);
        } else {
          final AuthorInfo metadata = commitRecord.getMetadata();
          // New conflict rows have size 0 and take the parent sha from the commit record.
          insertChangeList(db, syncGroupId, changeListSha256, commitRecord.getParentChangeListSha(),
              metadata.getCreateTimeMs(),  metadata.getClientDeviceId(), metadata.getDeviceModel(),
              ChangelistStatus.IN_CONFLICT, isAutoResolveCandidate, fileSha256,
              0 /* fileSizeBytes */);
        }
      }

      // Update the ServerSync.
      dbHelper.getMetadataStore().setSyncGroupState(
          db, syncGroupId, ChangeListState.IN_CONFLICT);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return true;
  }

  // Returns the change lists in COMMIT_PENDING state.
  public List<Changelist> getCommitPendingChangeLists() {
    // Covers all sync groups, ordered by id; as with every query here, only rows whose group has a
    // Metadata row come back.
    final String selection = STATE + " = " + ChangelistStatus.COMMIT_PENDING.ordinal();
    return queryChangeLists(dbHelper.getReadableDatabase(), selection);
  }

  /**
   * Change lists whose upload began through markCommitStarted, across all sync groups.
   */
  public List<Changelist> getCommitStartedChangeLists() {
    final String selection = STATE + " = " + ChangelistStatus.COMMIT_STARTED.ordinal();
    return queryChangeLists(dbHelper.getReadableDatabase(), selection);
  }

  // There should be at most 1 change list in restore pending state for a sync group.
  public Changelist getRestorePendingChangeList(long syncGroupId) {
    // Numbers are concatenated into the SQL, which is allowed because queryChangeLists requires
    // selections without user input.
    final String selection = SYNC_GROUP_ID + " = " + syncGroupId + " AND " + STATE + " = " +
        ChangelistStatus.RESTORE_PENDING.ordinal();
    List<Changelist> changelists = queryChangeLists(dbHelper.getReadableDatabase(), selection);
    if (changelists.size() > 1) {
      throw new RuntimeException("More than one change list to restore for syncGroupId: " +
          syncGroupId);
    }
    // Returns null when the group has no change list to restore.
    return changelists.size() == 0 ? null : changelists.get(0);
  }

  /**
   * Returns the group's conflicting change lists in id order, or an empty list.
   */
  public List<Changelist> getInConflictChangeLists(long syncGroupId) {
    final String selection = SYNC_GROUP_ID + " = " + syncGroupId + " AND " + STATE + " = " +
        ChangelistStatus.IN_CONFLICT.ordinal();
    return queryChangeLists(dbHelper.getReadableDatabase(), selection);
  }

  /**
   * True when any group has a change list in COMMIT_PENDING or COMMIT_STARTED state.
   */
  public boolean hasPendingUploads() {
    final String selection = STATE + " in (" + ChangelistStatus.COMMIT_PENDING.ordinal() + "," +
        ChangelistStatus.COMMIT_STARTED.ordinal() + ")";
    return queryChangeLists(dbHelper.getReadableDatabase(), selection).size() > 0;
  }

  /**
   * Sums the stored sizes of all pending and started change lists. Example: pending uploads of 100
   * and 250 bytes give 350, and with none the result is 0.
   */
  public long getPendingUploadSizeBytes() {
    final String selection = STATE + " in (" + ChangelistStatus.COMMIT_PENDING.ordinal() + "," +
        ChangelistStatus.COMMIT_STARTED.ordinal() + ")";
    long totalPendingUploadSizeBytes = 0;
    for (Changelist changelist : queryChangeLists(dbHelper.getReadableDatabase(), selection)) {
      totalPendingUploadSizeBytes += changelist.size;
    }
    return totalPendingUploadSizeBytes;
  }

  /** Returns the current pending change lists for the sync group. */
  public List<Changelist> getPendingChangeListsForSyncGroup(long syncGroupId) {
    // restoreChangeList and createConflictChangeLists use this to detect local work that has not
    // finished uploading.
    final String selection = SYNC_GROUP_ID + " = " + syncGroupId + " AND " + STATE + " in (" +
        ChangelistStatus.COMMIT_PENDING.ordinal() + "," +
        ChangelistStatus.COMMIT_STARTED.ordinal() + ")";
    return queryChangeLists(dbHelper.getReadableDatabase(), selection);
  }

  /**
   * Marks the change list state to COMMIT_STARTED and returns true if the CL was previously in
   * COMMIT_PENDING state.
   */
  public boolean markCommitStarted(long changelistId) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    final ContentValues values = new ContentValues();
    values.put(STATE, ChangelistStatus.COMMIT_STARTED.ordinal());
    // The state check makes this a compare-and-set. A change list already started, in another
    // state or deleted matches no row.
    final String selection = CHANGE_LIST_id + " = " + changelistId + " and " +
        STATE + " = " + ChangelistStatus.COMMIT_PENDING.ordinal();
    final int rows = db.update(TABLE_CHANGE_LIST, values, selection, null);
    // The id is a primary key, so rows is 0 or 1.
    return rows == 1;
  }

  /**
   * Deletes one change list and queues its blob for deletion, with no file shas excluded; a
   * missing id throws and rolls back.
   */
  public void deleteChangeList(long changeListId) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      deleteChangeListRecord(db, changeListId, null);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Makes the given server sha the group's head with state NORMAL. If a local change list has that
   * sha, that row is deleted and its blob queued for deletion, since the server now holds it.
   */
  public void replaceSyncGroupChangeList(
      final String changeListSha256,
      final long syncGroupId) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      // Done first, so the head changes even when no local change list has this sha.
      dbHelper.getMetadataStore().updateParentChangeListAndState(
          db, syncGroupId, changeListSha256, ChangeListState.NORMAL);
      // See if the change list was present locally.
      final long changeListId = queryChangeListIdBySha(db, changeListSha256);
      if (changeListId > 0) {
        deleteChangeListRecord(db, changeListId, null /*files to ignore*/);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the first file sha stored for the change list, or null when it has none.
   */
  public String getFileSha256ForChangeListId(long changeListId) {
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final String selection = CHANGE_LIST_id + " = " + changeListId;
    try (Cursor cursor =
        db.query(TABLE_CHANGE_LIST_FILE,
              new String[] {FILE_sha256},
              selection,
              null /* selectionArgs */,
              null /* groupBy */,
              null /* having */,
              null /* orderBy */)) {
      if (cursor.moveToFirst()) {
        int shaIndex = cursor.getColumnIndex(FILE_sha256);
        return cursor.getString(shaIndex);
      }
    }
    return null;
  }

  /**
   * An unknown sha gives id 0, which matches no file row, so the result is null.
   */
  public String getFileSha256ForChangeListSha(String changeListSha) {
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final long changeListId = queryChangeListIdBySha(db, changeListSha);
    return getFileSha256ForChangeListId(changeListId);
  }

  /**
   * Rebuilds the commit record of a data change list from its stored columns. It uses the same
   * builder as computeChangeListSha, so for a locally committed change list hashing the result
   * gives back its stored sha. Unknown ids and non-data types throw.
   */
  public CommitRecord getChangeList(long changeListId) {
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final String selection = CHANGE_LIST_id + " = " + changeListId;
    try (Cursor cursor =
        db.query(TABLE_CHANGE_LIST,
              null /* columns */,
              selection,
              null /* selectionArgs */,
              null /* groupBy */,
              null /* having */,
              null /* orderBy */)) {
      if (cursor.moveToFirst()) {
        final int typeIndex = cursor.getColumnIndex(TYPE);
        // Maps the stored ordinal back through the enum's declaration order.
        final ChangelistType type = ChangelistType.values()[cursor.getInt(typeIndex)];
        if (ChangelistType.DATA_CHANGELIST != type) {
          throw new RuntimeException("Change list with id: " + changeListId +
              " is of type: " + type + " and not a DATA_CHANGELIST");
        }
        final int syncGroupIdIndex = cursor.getColumnIndex(SYNC_GROUP_ID);
        long syncGroupId = cursor.getLong(syncGroupIdIndex);
        final int parentChangelistIndex = cursor.getColumnIndex(PARENT_CHANGE_LIST_SHA256);
        String parentShaId = cursor.getString(parentChangelistIndex);
        final int createdAtIndex = cursor.getColumnIndex(CREATED_AT);
        final long createdAt = cursor.getLong(createdAtIndex);
        final int deviceIdIndex = cursor.getColumnIndex(AUTHOR_DEVICE_ID);
        final String deviceId = cursor.getString(deviceIdIndex);
        final int deviceModelIndex = cursor.getColumnIndex(AUTHOR_DEVICE_MODEL);
        final String deviceModel = cursor.getString(deviceModelIndex);
        // A change list without a file row passes null here.
        String fileSha256 = queryFileSha(db, changeListId);
        return buildChangeList(syncGroupId, parentShaId, createdAt, fileSha256, deviceId,
            deviceModel);
      } else {
        throw new RuntimeException("Could not find change list with id: " + changeListId);
      }
    }
  }

  /**
   * Rebuilds the resolution record from the change list row and its resolution rows. It throws for
   * unknown ids, non-resolution types and fewer than two resolved shas.
   */
  public ResolutionRecord getResolutionChangeList(long changeListId) {
    final SQLiteDatabase db = dbHelper.getReadableDatabase();
    final String selection = CHANGE_LIST_id + " = " + changeListId;
    try (Cursor cursor =
        db.query(TABLE_CHANGE_LIST,
            null /* columns */,
            selection,
            null /* selectionArgs */,
            null /* groupBy */,
            null /* having */,
            null /* orderBy */)) {
      if (cursor.moveToFirst()) {
        final int typeIndex = cursor.getColumnIndex(TYPE);
        final ChangelistType type = ChangelistType.values()[cursor.getInt(typeIndex)];
        if (ChangelistType.RESOLUTION_CHANGELIST != type) {
          throw new RuntimeException("Change list with id: " + changeListId +
              " is of type: " + type + " and not a RESOLUTION_CHANGELIST");
        }
        final int syncGroupIdIndex = cursor.getColumnIndex(SYNC_GROUP_ID);
        long syncGroupId = cursor.getLong(syncGroupIdIndex);
        final int winningChangeListIndex = cursor.getColumnIndex(WINNING_CHANGE_LIST_SHA256);
        String winningShaId = cursor.getString(winningChangeListIndex);
        List<String> resolved = new ArrayList<>();
        try (Cursor resCursor =
                 db.query(TABLE_CHANGE_LIST_RESOLUTION,
                     null /* columns */,
                     RESOLVING_CHANGE_LIST_ID + " = " + changeListId,
                     null /* selectionArgs */,
                     null /* groupBy */,
                     null /* having */,
                     null /* orderBy */)) {
          // No order is requested, so the resolved shas may come back in a different order than
          // they were inserted.
          while (resCursor.moveToNext()) {
            final int resolutionChangeListIndex = resCursor.getColumnIndex(RESOLVED_CHANGE_LIST_sha256);
            resolved.add(resCursor.getString(resolutionChangeListIndex));
          }
        }
        // Same limit as insertResolutionChangeList keeps, so a shorter list means broken data.
        if (resolved.size() < 2) {
          throw new RuntimeException("Resolution change list with id: " + changeListId +
              " has resolved less than 2 change lists!!");
        }

        return ResolutionRecord.newBuilder().setSyncGroupId(syncGroupId)
            .setWinningChangeListSha(winningShaId)
            .addAllResolvedChangeListShas(resolved).build();
      } else {
        throw new RuntimeException("Could not find change list with id: " + changeListId);
      }
    }
  }

  /**
   * Deletes the group's pending, conflicting and restore-pending change lists and resets the group
   * through the metadata store. COMMIT_STARTED rows are kept. Blobs are not queued for deletion
   * because rows are deleted directly.
   */
  public void deleteUnfinishedChangeLists(String syncGroupName) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      final long syncGroupId = dbHelper.getMetadataStore().getSyncGroupIdByName(syncGroupName);
      // An unknown group name is not an error; the empty transaction is committed and nothing
      // changes.
      if (syncGroupId == 0) {
        db.setTransactionSuccessful();
        return;
      }
      final String selection = SYNC_GROUP_ID + " = " + syncGroupId + " AND " + STATE + " in (" +
          ChangelistStatus.COMMIT_PENDING.ordinal() + "," +
          ChangelistStatus.IN_CONFLICT.ordinal() + "," +
          ChangelistStatus.RESTORE_PENDING.ordinal() + ")";
      // A bulk delete of change list rows; the file and resolution rows depend on the declared
      // cascade.
      db.delete(TABLE_CHANGE_LIST, selection, null);
      // Unlike most metadata store calls here, this one is not given the open db handle.
      dbHelper.getMetadataStore().resetSyncGroup(syncGroupId);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Deletes the same states as deleteUnfinishedChangeLists but only sets the group state back to
   * NORMAL instead of resetting it.
   */
  public void deleteChangeListsAndResetState(String syncGroupName) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      final long syncGroupId = dbHelper.getMetadataStore().getSyncGroupIdByName(syncGroupName);
      if (syncGroupId == 0) {
        db.setTransactionSuccessful();
        return;
      }
      final String selection = SYNC_GROUP_ID + " = " + syncGroupId + " AND " + STATE + " in (" +
          ChangelistStatus.COMMIT_PENDING.ordinal() + "," +
          ChangelistStatus.IN_CONFLICT.ordinal() + "," +
          ChangelistStatus.RESTORE_PENDING.ordinal() + ")";
      db.delete(TABLE_CHANGE_LIST, selection, null);
      // The head sha in Metadata is left unchanged.
      dbHelper.getMetadataStore().setSyncGroupState(db, syncGroupId, ChangeListState.NORMAL);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

  }

  /**
   * Single-name wrapper around the array version.
   */
  public void deleteConflictingChangeListsOfGroup(String syncGroupName) {
    deleteConflictingChangeListsOfGroups(new String[] {syncGroupName});
  }

  /**
   * Clears conflicting and restore-pending change lists of several groups in one transaction, so
   * either all groups change or none do.
   */
  public void deleteConflictingChangeListsOfGroups(String[] syncGroupNames) {
    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      for (String syncGroupName : syncGroupNames) {
        final long syncGroupId = dbHelper.getMetadataStore().getSyncGroupIdByName(syncGroupName);
        // Names without a Metadata row are skipped instead of failing the batch.
        if (syncGroupId == 0) {
          continue;
        }
        deleteConflictingChangeLists(db, syncGroupId, null /* excludedFileShas */);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Inserts one data change list row and its single file row and returns the new id. A sha already
   * present breaks the UNIQUE constraint, and insertOrThrow then throws, rolling back the caller's
   * transaction.
   */
  private long insertChangeList(
      final SQLiteDatabase db,
      final long syncGroupId,
      final String changeListSha256,
      final String parentChangeListSha256,
      final long createdAt,
      final String clientDeviceId,
      final String deviceModel,
      final ChangelistStatus status,
      final boolean isAutoResolveCandidate,
      final String fileSha256,
      final long fileSizeBytes) {
    ContentValues values = new ContentValues();
    values.put(SYNC_GROUP_ID, syncGroupId);
    values.put(PARENT_CHANGE_LIST_SHA256, parentChangeListSha256);
    values.put(TYPE, ChangelistType.DATA_CHANGELIST.ordinal());
    values.put(STATE, status.ordinal());
    values.put(CREATED_AT, createdAt);
    values.put(CHANGE_LIST_sha256, changeListSha256);
    values.put(AUTHOR_DEVICE_ID, clientDeviceId);
    values.put(AUTHOR_DEVICE_MODEL, deviceModel);
    values.put(IS_AUTO_RESOLVE_CANDIDATE, isAutoResolveCandidate);
    values.put(CHANGE_LIST_SIZE_BYTES, fileSizeBytes);
    final long rowId = db.insertOrThrow(TABLE_CHANGE_LIST, null, values);
    if (rowId == -1) {
      throw new RuntimeException("Failed to create a change list with sha: " + changeListSha256);
    }

    // Insert the file metadata sha.
    insertChangeListFile(db, rowId, fileSha256, fileSizeBytes);
    return rowId;
  }

  /**
   * Inserts a COMMIT_PENDING resolution row and one resolution row per resolved sha. It has no
   * parent, author or file row. Duplicate shas in the list break the resolution primary key.
   */
  private long insertResolutionChangeList(
      final SQLiteDatabase db,
      final long syncGroupId,
      final String changeListSha256,
      final long changeListSizeBytes,
      final String winningChangelistSha256,
      final List<String> toBeResoledSha256) {
      // Checked before any insert, so a too-short list writes nothing.
      if (toBeResoledSha256.size() < 2) {
          throw new RuntimeException("Trying to resolve conflict of less than 2 CLs");
      }
    ContentValues values = new ContentValues();
    values.put(SYNC_GROUP_ID, syncGroupId);
    values.put(CHANGE_LIST_sha256, changeListSha256);
    values.put(TYPE, ChangelistType.RESOLUTION_CHANGELIST.ordinal());
    values.put(STATE, ChangelistStatus.COMMIT_PENDING.ordinal());
    values.put(WINNING_CHANGE_LIST_SHA256, winningChangelistSha256);
    values.put(CHANGE_LIST_SIZE_BYTES, changeListSizeBytes);
    // Author and created_at stay null, and getChangeList refuses this type.
    final long rowId = db.insertOrThrow(TABLE_CHANGE_LIST, null, values);
    if (rowId == -1) {
      throw new RuntimeException("Failed to create a resolution change list with sha: " +
          changeListSha256);
    }

    for (String sha : toBeResoledSha256) {
      values.clear();
      values.put(RESOLVING_CHANGE_LIST_ID, rowId);
      values.put(RESOLVED_CHANGE_LIST_sha256, sha);
      db.insertOrThrow(TABLE_CHANGE_LIST_RESOLUTION, null, values);
    }

    return rowId;
  }

  /**
   * Hashes the record that getChangeList would rebuild from the same fields, so the stored sha
   * matches the record sent for the same inputs.
   */
  private String computeChangeListSha(
      final long syncGroupId,
      final String parentChangeListSha256,
      final long createdAt,
      final String fileSha256,
      final String clientDeviceId,
      final String deviceModel) {
    final CommitRecord commitRecord = buildChangeList(
        syncGroupId, parentChangeListSha256, createdAt, fileSha256, clientDeviceId, deviceModel);
    return CommitHashes.hash(commitRecord);
  }

  /**
   * Builds a commit record with one PUT operation for the file. The parent is set only when
   * non-empty, so a null and an empty parent give the same record and the same hash. The nickname
   * is always empty and the content size always 0.
   */
  private CommitRecord buildChangeList(
      final long syncGroupId,
      final String parentChangeListSha256,
      final long createdAt,
      final String fileSha256,
      final String clientDeviceId,
      final String deviceModel) {
    final FileOperation fileOperation = buildFileMetadata(fileSha256);
    final AuthorInfo metadata = buildAuthorInfo(createdAt, clientDeviceId, deviceModel);
    final CommitRecord.Builder commitRecordBuilder =
        CommitRecord.newBuilder()
            .setSyncGroupId(syncGroupId)
            .addOperations(fileOperation)
            .setMetadata(metadata);
    // The first change list of a group has no parent and so carries none in the record.
    if (parentChangeListSha256 != null && !parentChangeListSha256.isEmpty()) {
      commitRecordBuilder.setParentChangeListSha(parentChangeListSha256);
    }
    return commitRecordBuilder.build();
  }

  /**
   * The content size is always 0 here, so the stored file size never enters the hashed record.
   */
  private FileOperation buildFileMetadata(final String sha256) {
    final ContentInfo contentInfo =
        ContentInfo.newBuilder()
            .setSizeBytes(0).build();
    return FileOperation.newBuilder()
        // A PUT operation whose path and target path are both the sha of the file.
        .setType(OperationType.PUT)
        .setPath(sha256)
        .setTargetPath(sha256)
        .setContentInfo(contentInfo)
        .build();
  }

  private AuthorInfo buildAuthorInfo(
      final long createdAt,
      final String deviceId,
      final String deviceModel) {
    // Blank nickname and fixed fields keep the record, and so its hash, based only on the given
    // values.
    return AuthorInfo.newBuilder()
        .setClientDeviceId(deviceId)
        .setDeviceModel(deviceModel)
        .setDeviceNickname("")
        .setCreateTimeMs(createdAt)
        .build();
  }

  /**
   * Adds the file row only when the change list has none. An equal sha is a no-op, and a different
   * sha throws, since each change list holds at most one file.
   */
  private void insertFileShaIfAbsent(
      final SQLiteDatabase db,
      final long changeListId,
      final String fileSha256,
      final long fileSizeBytes) {
    final String existingFileSha = queryFileSha(db, changeListId);
    // An empty stored sha counts as absent and gets another row, which the next queryFileSha call
    // reports as two files.
    if (existingFileSha == null || existingFileSha.isEmpty()) {
      insertChangeListFile(db, changeListId, fileSha256, fileSizeBytes);
    } else if (!existingFileSha.equals(fileSha256)) {
      throw new RuntimeException(
          "ChangeListId: " + changeListId + " has file sha: " + existingFileSha +
              " but trying to insert file sha: " + fileSha256);
    }
  }

  /**
   * Inserts one file row; the primary key makes the same change list and sha pair fail on a second
   * insert.
   */
  private long insertChangeListFile(
      final SQLiteDatabase db,
      final long changeListId,
      final String fileSha256,
      final long fileSizeBytes) {
    ContentValues values = new ContentValues();
    values.put(CHANGE_LIST_id, changeListId);
    values.put(FILE_sha256, fileSha256);
    values.put(FILE_SIZE_BYTES, fileSizeBytes);
    final long rowId = db.insertOrThrow(TABLE_CHANGE_LIST_FILE, null, values);
    if (rowId == -1) {
      throw new RuntimeException("Failed to insert change list file with sha: " + fileSha256);
    }
    return rowId;
  }

  /**
   * Returns the change list's only file sha, null when it has none, and throws when it has more
   * than one.
   */
  private String queryFileSha(final SQLiteDatabase db, final long changeListId) {
    final String selection = CHANGE_LIST_id + " = " + changeListId;
    try (Cursor cursor =
          db.query(TABLE_CHANGE_LIST_FILE,
              new String[] {FILE_sha256},
              selection,
              null /* selectionArgs */,
              null /* groupBy */,
              null /* having */,
              null /* orderBy */)) {
      if (cursor.getCount() > 1) {
        throw new RuntimeException(
            cursor.getCount() + " files found for change list id: " + changeListId +
                ". Expected at max one");
      }
      if (cursor.moveToFirst()) {
        int sha256Index = cursor.getColumnIndex(FILE_sha256);
        return cursor.getString(sha256Index);
      }
    }
    return null;
  }

  // Builds raw SQL; the selection is inserted as is, so it must not contain user input.
  private List<Changelist> queryChangeLists(
      final SQLiteDatabase db,
      final String selection) {
    // Join the Metadata table to get the SyncGroupName of the changelist.
    StringBuilder query = new StringBuilder();
    // Implicit join of change_list and Metadata on the group id; the caller's selection is
    // combined with AND, so it must be a complete condition.
    query.append("SELECT ").append(CHANGE_LIST_id).append(",").append(SYNC_GROUP_ID).append(",")
        .append(SYNC_GROUP_KEY_COLUMN).append(",").append(TYPE).append(",").append(STATE)
        .append(",").append(CHANGE_LIST_sha256).append(",").append(IS_AUTO_RESOLVE_CANDIDATE)
        .append(",").append(CREATED_AT).append(",").append(AUTHOR_DEVICE_ID).append(",")
        .append(AUTHOR_DEVICE_MODEL).append(",").append(CHANGE_LIST_SIZE_BYTES)
        .append(" FROM ").append(TABLE_CHANGE_LIST).append(",").append(TABLE_SYNC_GROUP)
        .append(" WHERE ").append(selection).append(" AND ")
        .append(TABLE_CHANGE_LIST).append(".").append(SYNC_GROUP_ID)
        .append(" = ").append(TABLE_SYNC_GROUP).append(".").append(METADATA_SYNC_GROUP_ID)
        .append(" ORDER BY ").append(CHANGE_LIST_id);
    // getCount runs the query once to size the list before reading rows.
    try (Cursor cursor = db.rawQuery(query.toString(), null)) {
      List<Changelist> changelists = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        final int changelistIdIndex = cursor.getColumnIndex(CHANGE_LIST_id);
        final long changeListId = cursor.getLong(changelistIdIndex);

        final int syncGroupIdIndex = cursor.getColumnIndex(SYNC_GROUP_ID);
        final long syncGroupId = cursor.getLong(syncGroupIdIndex);

        final int syncGroupNameIndex = cursor.getColumnIndex(SYNC_GROUP_KEY_COLUMN);
        final String syncGroupName = cursor.getString(syncGroupNameIndex);

        final int typeIndex = cursor.getColumnIndex(TYPE);
        final int typeValue = cursor.getInt(typeIndex);
        // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
        final ChangelistType type = ChangelistType.values()[typeValue];

        final int stateIndex = cursor.getColumnIndex(STATE);
        final int stateValue = cursor.getInt(stateIndex);
        final ChangelistStatus status = ChangelistStatus.values()[stateValue];

        final int changeListShaIndex = cursor.getColumnIndex(CHANGE_LIST_sha256);
        final String changeListSha = cursor.getString(changeListShaIndex);

        final int autoResolveCandidateIndex = cursor.getColumnIndex(IS_AUTO_RESOLVE_CANDIDATE);
        // Null is read as 0, so a missing flag means false.
        final boolean isAutoResolveCandidate = cursor.getInt(autoResolveCandidateIndex) > 0;

        final int createdAtIndex = cursor.getColumnIndex(CREATED_AT);
        final long createdAt = cursor.getLong(createdAtIndex);

        final int deviceIdIndex = cursor.getColumnIndex(AUTHOR_DEVICE_ID);
        final String deviceId = cursor.getString(deviceIdIndex);

        final int deviceModelIndex = cursor.getColumnIndex(AUTHOR_DEVICE_MODEL);
        final String deviceModel = cursor.getString(deviceModelIndex);

        final int changeListSizeBytesIndex = cursor.getColumnIndex(CHANGE_LIST_SIZE_BYTES);
        final long changeListSizeBytes = cursor.getLong(changeListSizeBytesIndex);

        changelists.add(new Changelist(changeListId, syncGroupId, syncGroupName, type,
            status, changeListSha, isAutoResolveCandidate, createdAt, deviceId, deviceModel,
            changeListSizeBytes));
      }
      return changelists;
    }
  }

  /**
   * Queues the change list's blob for deletion unless its sha is in the ignore list or the change
   * list has no file, then deletes the row. Exactly one row must go, so an unknown id throws. A
   * null ignore list excludes no shas.
   */
  private void deleteChangeListRecord(
      final SQLiteDatabase db,
      final long changeListId,
      List<String> fileShaToIgnore) {
    // Queue the change list's file for deletion unless it is still used.
    String fileSha256 = queryFileSha(db, changeListId);
    if (fileSha256 != null && !fileSha256.isEmpty()
        && (fileShaToIgnore == null || !fileShaToIgnore.contains(fileSha256))) {
      dbHelper.getBlobStore().deleteBlob(fileSha256);
    }
    String selection = CHANGE_LIST_id + " = " + changeListId;
    // The file and resolution rows depend on the declared cascade; this method removes only the
    // change_list row.
    int rows = db.delete(TABLE_CHANGE_LIST, selection, null);
    if (rows != 1) {
      throw new RuntimeException(rows + " rows deleted when deleting changeListId: " +
          changeListId + " instead of just one.");
    }
  }

  /**
   * Looks up by sha with a bound argument; the UNIQUE column gives at most one row.
   */
  private long queryChangeListIdBySha(final SQLiteDatabase db, final String changeListSha) {
    String selection = CHANGE_LIST_sha256 + " = ?";
    try (Cursor cursor =
        db.query(TABLE_CHANGE_LIST,
            new String[] {CHANGE_LIST_id},
            selection,
            new String[] {changeListSha},
            null /* groupBy */,
            null /* having */,
            null /* orderBy */)) {
      if (cursor.moveToFirst()) {
        final int changeListIdIndex = cursor.getColumnIndex(CHANGE_LIST_id);
        return cursor.getLong(changeListIdIndex);
      }
      // 0 stands for not found, as autoincrement ids start at 1.
      return 0;
    }
  }

  /**
   * Deletes every IN_CONFLICT and RESTORE_PENDING change list of the group and its blob, except
   * blobs whose sha is in fileShasToIgnore. It sets the group state to NORMAL when at least one
   * row was removed. Callers write their new state after this call, so theirs wins.
   */
  private void deleteConflictingChangeLists(
      final SQLiteDatabase db,
      final long syncGroupId,
      final List<String> fileShasToIgnore) {
    // COMMIT_PENDING and COMMIT_STARTED rows are never touched here, so uploads survive conflict
    // cleanup.
    final String selection = SYNC_GROUP_ID + " = " + syncGroupId + " and " +
        "(" + STATE + " = " + ChangelistStatus.IN_CONFLICT.ordinal() + " OR " +
        STATE + " = " + ChangelistStatus.RESTORE_PENDING.ordinal()  + ")";
    try (Cursor cursor =
        db.query(TABLE_CHANGE_LIST,
            new String[] {CHANGE_LIST_id},
            selection,
            null /* selectionArgs */,
            null /* groupBy */,
            null /* having */,
            null /* orderBy */)) {
      // Rows are deleted while the cursor is open; it was opened on this same connection inside
      // the caller's transaction.
      while (cursor.moveToNext()) {
        final int changeListIdIndex = cursor.getColumnIndex(CHANGE_LIST_id);
        // Files which are in conflict should also be queued for deletion.
        deleteChangeListRecord(db, cursor.getLong(changeListIdIndex), fileShasToIgnore);
        // Runs once per deleted change list; with no matching rows the group state is left as it
        // was.
        dbHelper.getMetadataStore().setSyncGroupState(
            db, syncGroupId, ChangeListState.NORMAL);
      }
    }
  }

}
