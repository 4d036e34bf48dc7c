/*
 * Each method opens the helper's readable or writable database and works on the Metadata table
 * through a single column filter. The id-based state writers also post a notification to the main
 * thread. When no row matches, a read returns a fixed default instead of throwing: null, 0 or -1,
 * depending on the column. registerSyncGroup links this table to the helper's sync group store by
 * writing the metadata row first and that store's state, support type and backup flags afterwards.
 * States are stored as ChangeListState ordinals throughout.
 */
package com.bratano.app.serversync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.bratano.app.data.ApplicationSupportType;
import com.bratano.app.data.BackupState;
import com.bratano.app.data.ChangeListState;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.agreements.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads and writes per-group rows of the Metadata table, looked up by SyncGroupId or
 * SyncGroupName. State changes are announced to listeners on the main thread.
 */
public class SyncGroupMetadataStore {
  /**
   * Supplies both databases, the context and the sync group store that registerSyncGroup writes
   * to.
   */
  private final DatabaseHelper dbHelper;
  /**
   * Bound to the main looper at construction, so notifications land on the main thread whatever
   * thread calls a setter.
   */
  private final Handler mainHandler;
  /**
   * Copy-on-write, so listeners can be added from any thread while the main thread iterates
   * without a lock.
   */
  final CopyOnWriteArrayList listeners;

  public SyncGroupMetadataStore(DatabaseHelper dbHelper) {
    this.dbHelper = dbHelper;
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.listeners = new CopyOnWriteArrayList();
  }

  /**
   * Returns null when no row has this id, otherwise the value from the first matching row.
   */
  public String getParentChangeListId(long syncGroupId) {
    String retParentChangeListId = null;
    // Building the clause from a long always gives a plain number, such as SyncGroupId=42, so no
    // selection arguments are needed.
    String selection = "SyncGroupId=" + syncGroupId;

    try {
      Cursor c = this.dbHelper.getReadableDatabase()
          .query(
              "Metadata", new String[]{"ParentChangeListId"}, selection, null, null, null, null);
      // throwable remembers a failure in the body, so an error from close is attached to it as
      // suppressed instead of replacing it.
      Throwable throwable = null;

      try {
        // Only the first row is read. If several rows share the id, the others are ignored.
        if (c.moveToFirst()) {
          retParentChangeListId = c.getString(c.getColumnIndex("ParentChangeListId"));
        }
      } catch (Throwable e) {
        throwable = e;
        throw e;
      } finally {
        if (c != null) {
          if (throwable != null) {
            try {
              c.close();
            } catch (Throwable closeError) {
              throwable.addSuppressed(closeError);
            }
          } else {
            c.close();
          }
        }
      }
    } catch (Throwable error) {
      throw error;
    }

    return retParentChangeListId;
  }

  /**
   * The caller passes the database so this can run inside the caller's transaction. Throws unless
   * exactly one row matches, so an unknown id or a duplicate row aborts the caller's work.
   * Listeners are notified only after a one-row update.
   */
  public void updateParentChangeListAndState(SQLiteDatabase db, long syncGroupId, String parentChangeListId, ChangeListState state) {
    String selection = "SyncGroupId = " + syncGroupId;
    ContentValues values = new ContentValues();
    values.put("ParentChangeListId", parentChangeListId);
    // States are stored as enum ordinals, so reordering ChangeListState constants changes what
    // stored rows mean.
    values.put("SyncGroupSyncState", state.ordinal());
    // The row must already exist, because this never inserts.
    int res = db.update("Metadata", values, selection, null);
    // The throw happens before notifyListeners, so a failed update notifies nobody and the caller
    // can roll back its transaction.
    if(res != 1) {
      throw new RuntimeException("Expected 1 row to be updated, but " + res + " rows were updated instead for syncGroupId: " + syncGroupId);
    }
    // The notification is queued at once, not when the transaction commits, so a listener can
    // receive it even if the caller later rolls back.
    notifyListeners(syncGroupId);
  }

  /**
   * An unknown name updates nothing, and no listener is notified.
   */
  public void setLastBackupFileSizeBytes(String syncGroupName, long lastBackupFileSizeBytes) {
    // The name is passed as a bound argument, so it matches literally even when it contains
    // quotes.
    String[] selectionArgs = new String[]{syncGroupName};
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    ContentValues soc = new ContentValues();
    soc.put("LastBackupFileSizeBytes", Long.valueOf(lastBackupFileSizeBytes));
    // The update count is ignored, and every row with this name gets the value.
    db.update("Metadata", soc, "SyncGroupName = ?", selectionArgs);
  }

  /**
   * Returns 0 for an unknown group, which looks the same as a stored size of 0.
   */
  public long getLastBackupFileSizeBytes(String syncGroupName) {
    // This default of 0 is returned when no row has the name.
    long lastBackupFileSizeBytes = 0L;
    String[] selectionArgs = new String[]{syncGroupName};

    try {
      Cursor c = this.dbHelper.getReadableDatabase()
          .query(
              "Metadata", new String[]{"LastBackupFileSizeBytes"}, "SyncGroupName = ?", selectionArgs, null, null, null);
      Throwable throwable = null;

      try {
        if (c.moveToFirst()) {
          lastBackupFileSizeBytes = c.getLong(c.getColumnIndex("LastBackupFileSizeBytes"));
        }
      } catch (Throwable e) {
        throwable = e;
        throw e;
      } finally {
        if (c != null) {
          if (throwable != null) {
            try {
              c.close();
            } catch (Throwable closeError) {
              throwable.addSuppressed(closeError);
            }
          } else {
            c.close();
          }
        }
      }
    } catch (Throwable error) {
      throw error;
    }

    return lastBackupFileSizeBytes;
  }

  /**
   * Stores the server's sync group id for the named group. An unknown name updates nothing, and
   * no listener is notified.
   */
  public void setSyncGroupId(String syncGroupName, long syncGroupId) {
    String[] selectionArgs = new String[]{syncGroupName};
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    ContentValues soc = new ContentValues();
    soc.put("SyncGroupId", Long.valueOf(syncGroupId));
    // Every row with this name is updated, and the count is not checked.
    db.update("Metadata", soc, "SyncGroupName = ?", selectionArgs);
  }

  /**
   * Same exactly-one-row rule as updateParentChangeListAndState.
   */
  public void setSyncGroupState(SQLiteDatabase db, long syncGroupId, ChangeListState syncGroupState) {
    String selection = "SyncGroupId = " + syncGroupId;
    ContentValues values = new ContentValues();
    values.put("SyncGroupSyncState", syncGroupState.ordinal());
    int res = db.update("Metadata", values, selection, null);
    if(res != 1) {
      throw new RuntimeException("Expected 1 row to be updated, but " + res + " rows were updated instead for syncGroupId: " + syncGroupId);
    }
    notifyListeners(syncGroupId);
  }

  /**
   * Returns the group to NORMAL with an empty parent id and cursor -1, the same value
   * getSyncGroupCursor returns for a missing row. Unlike the setters above, an unknown id is
   * accepted: zero rows updated only skips notification.
   */
  public void resetSyncGroup(long syncGroupId) {
    String selection = "SyncGroupId = " + syncGroupId;
    ContentValues values = new ContentValues();
    // These three values together form the reset state. The id, the name, the backup size and the
    // exclude regex are kept.
    values.put("ParentChangeListId", "");
    values.put("SyncGroupSyncState", ChangeListState.NORMAL.ordinal());
    values.put("SyncGroupCursor", -1);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    // Uses its own writable database, not one from a caller, so it runs outside any caller's
    // transaction.
    int res = db.update("Metadata", values, selection, null);
    if(res != 0) {
      notifyListeners(syncGroupId);
    }
  }

  /**
   * Returns null for an unknown id. setSyncGroupCursor uses that null as its existence check.
   */
  String getSyncGroupName(long syncGroupId) {
    String syncGroupName = null;
    String selection = "SyncGroupId=" + syncGroupId;
    SQLiteDatabase db = this.dbHelper.getReadableDatabase();

    try {
      Cursor cursor = db
          .query("Metadata", new String[]{"SyncGroupName"}, selection, null, null, null, null);
      Throwable throwable = null;

      try {
        // Only the first matching row's name is read.
        if (cursor.moveToFirst()) {
          syncGroupName = cursor.getString(cursor.getColumnIndex("SyncGroupName"));
        }
      } catch (Throwable e) {
        throwable = e;
        throw e;
      } finally {
        if (cursor != null) {
          if (throwable != null) {
            try {
              cursor.close();
            } catch (Throwable closeError) {
              throwable.addSuppressed(closeError);
            }
          } else {
            cursor.close();
          }
        }
      }
    } catch (Throwable error) {
      throw error;
    }

    return syncGroupName;
  }

  /**
   * 0 means not found, so registerSyncGroup treats id 0 as "never registered".
   */
  public long getSyncGroupIdByName(String syncGroupName) {
    long syncGroupId = 0L;
    String where = "SyncGroupName = ?";
    String[] selectionArgs = new String[]{syncGroupName};

    try {
      Cursor cursor = this.dbHelper.getReadableDatabase()
          .query("Metadata", new String[]{"SyncGroupId"}, where, selectionArgs, null, null, null);
      Throwable throwable = null;

      try {
        if (cursor.moveToFirst()) {
          // A row stored with id 0 returns 0 as well, which is indistinguishable from having no
          // row.
          syncGroupId = cursor.getLong(cursor.getColumnIndex("SyncGroupId"));
        }
      } catch (Throwable e) {
        throwable = e;
        throw e;
      } finally {
        if (cursor != null) {
          if (throwable != null) {
            try {
              cursor.close();
            } catch (Throwable closeError) {
              throwable.addSuppressed(closeError);
            }
          } else {
            cursor.close();
          }
        }
      }
    } catch (Throwable error) {
      throw error;
    }

    return syncGroupId;
  }

  /**
   * -1 when the group has no row.
   */
  long getSyncGroupCursor(long syncGroupId) {
    long lRet = -1L;
    String selection = "SyncGroupId=" + syncGroupId;

    try {
      Cursor cursor = this.dbHelper.getReadableDatabase()
          .query("Metadata", new String[]{"SyncGroupCursor"}, selection, null, null, null, null);
      Throwable throwable = null;

      try {
        if (cursor.moveToFirst()) {
          lRet = cursor.getLong(cursor.getColumnIndex("SyncGroupCursor"));
        }
      } catch (Throwable e) {
        throwable = e;
        throw e;
      } finally {
        if (cursor != null) {
          if (throwable != null) {
            try {
              cursor.close();
            } catch (Throwable closeError) {
              throwable.addSuppressed(closeError);
            }
          } else {
            cursor.close();
          }
        }
      }
    } catch (Throwable error) {
      throw error;
    }

    return lRet;
  }

  /**
   * An unknown id is logged and nothing is written. Listeners are not notified either way.
   */
  public void setSyncGroupCursor(long lCursor, long syncGroupId) {
    // The lookup only checks that the row exists. The name itself is not used in the update.
    String syncGroupName = this.getSyncGroupName(syncGroupId);
    if(syncGroupName == null) {
      Log.e("Acme.SqliteHelper", "Error updateCursor for a unknown sync group");
    } else {
      String where = "SyncGroupId=\"" + syncGroupId + "\"";
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("SyncGroupCursor", lCursor);
      // The update count is not checked, so a row removed between the lookup and this update is
      // skipped without a log.
      db.update("Metadata", values, where, null);
    }
  }

  /**
   * Returns false only when the name is already registered under a different id, and then nothing
   * is written. Otherwise the row is written and the group is marked REGISTERED.
   */
  public boolean registerSyncGroup(String syncGroupName, long syncGroupId, String appName, boolean canSyncThroughSimplePackageRegisteration, String excludeFileRegex, boolean showInFileExplorer) {
    boolean ret = true;
    ContentValues values = new ContentValues();
    values.put("SyncGroupName", syncGroupName);
    values.put("SyncGroupId", syncGroupId);
    // The parent id starts empty, the same value that resetSyncGroup writes.
    values.put("ParentChangeListId", "");
    values.put("ExcludeFileRegex", excludeFileRegex);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    // The lookup by name decides between a first insert and a replace of the existing row.
    final long prevSyncGroupId = this.getSyncGroupIdByName(syncGroupName);
    // Worked cases: no row gives 0, so the row is inserted; a stored id equal to the new one is
    // replaced; a stored 7 with a new 9 returns false and writes nothing.
    if(prevSyncGroupId != 0L && prevSyncGroupId != syncGroupId) {
      ret = false;
    } else {
      if(prevSyncGroupId == 0L) {
        // CONFLICT_IGNORE turns a conflicting insert into a no-op instead of an error.
        db.insertWithOnConflict("Metadata", null, values, SQLiteDatabase.CONFLICT_IGNORE);
      } else {
        db.replace("Metadata", null, values);
      }

      // A group that cannot sync through simple package registration is recorded as BLACKLISTED
      // and its backup state is cleared to NONE.
      ApplicationSupportType registrationType = ApplicationSupportType.BLACKLISTED;
      if(canSyncThroughSimplePackageRegisteration) {
        registrationType = ApplicationSupportType.WHITELISTED;
      } else {
        dbHelper.getSyncGroupStore()
                .setPendingInitialBackupState(syncGroupName, BackupState.NONE);
      }

      // A disabled application also has its backup state cleared, even when it is whitelisted.
      if(PackageUtils.isApplicationDisabled(this.dbHelper.getContext(), syncGroupName)) {
        dbHelper.getSyncGroupStore()
                .setPendingInitialBackupState(syncGroupName, BackupState.NONE);
      }

      // Runs for every accepted registration, so registering again with the same id also sets the
      // group to REGISTERED again.
      dbHelper.getSyncGroupStore()
              .setSyncGroupProperties(syncGroupName, SyncGroupState.REGISTERED, syncGroupId, appName, registrationType);
      // The file-explorer flag is set only for whitelisted groups and is never cleared here.
      if(canSyncThroughSimplePackageRegisteration && showInFileExplorer) {
        dbHelper.getSyncGroupStore()
                .setShowInFileExplorer(syncGroupName, true);
      }

      // Called once, after all store writes. This path does not call notifyListeners, unlike the
      // id-based setters.
      dbHelper.getSyncGroupStore()
              .notifyReset();
    }

    return ret;
  }

  /**
   * Zero or several matching rows are only logged. In the several case the update has already been
   * applied to every match.
   */
  public void setExcludeFileRegex(String syncGroupName, String excludeFileRegex) {
    String[] selectionArgs = new String[]{syncGroupName};
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    ContentValues soc = new ContentValues();
    soc.put("ExcludeFileRegex", excludeFileRegex);
    // The count decides only what is logged. The update itself has already been applied.
    int numRowsUpdated = db.update("Metadata", soc, "SyncGroupName = ?", selectionArgs);
    if(numRowsUpdated == 0) {
      Log.e("Acme.SqliteHelper", syncGroupName + " is not in Metadata table");
    } else if(numRowsUpdated > 1) {
      Log.e("Acme.SqliteHelper", "Multiple sync groups with name " + syncGroupName);
    }

  }

  public List<Pair<String, Long>> getConflictSyncGroups() {
    return this.querySyncGroupsByState(ChangeListState.IN_CONFLICT);
  }

  public List<Pair<String, Long>> getPendingRestoreSyncGroups() {
    return this.querySyncGroupsByState(ChangeListState.PENDING_RESTORE);
  }

  /**
   * Returns (name, id) pairs, or an empty list when no group is in the state. The filter compares
   * the ordinal, matching how states are written.
   */
  private List querySyncGroupsByState(ChangeListState state) {
    // The ordinal is an int, so the clause reads, for example, SyncGroupSyncState = 2 for the
    // third constant.
    String selection = "SyncGroupSyncState = " + state.ordinal();
    SQLiteDatabase db = this.dbHelper.getReadableDatabase();

    try {
      Cursor cursor = db
          .query("Metadata", new String[]{"SyncGroupId", "SyncGroupName"}, selection, null, null, null, null);
      Throwable throwable = null;

      Object result;
      try {
        // getCount sizes the list up front. A fresh cursor sits before the first row, so
        // moveToNext visits every row, and an empty result leaves the list empty.
        List retList = new ArrayList(cursor.getCount());

        while(cursor.moveToNext()) {
          long syncGroupId = cursor.getLong(cursor.getColumnIndex("SyncGroupId"));
          // Each pair is (name, id), the order that getConflictSyncGroups and
          // getPendingRestoreSyncGroups return.
          Pair pair = Pair.create(cursor.getString(cursor.getColumnIndex("SyncGroupName")), Long.valueOf(syncGroupId));
          retList.add(pair);
        }

        result = retList;
      } catch (Throwable e) {
        throwable = e;
        throw e;
      } finally {
        if (cursor != null) {
          if (throwable != null) {
            try {
              cursor.close();
            } catch (Throwable closeError) {
              throwable.addSuppressed(closeError);
            }
          } else {
            cursor.close();
          }
        }
      }

      return (List)result;
    } catch (Throwable error) {
      throw error;
    }
  }

  public void addListener(SyncGroupListener listener) {
    // The list accepts duplicates, so adding the same listener twice keeps two entries.
    this.listeners.add(listener);
  }

  /**
   * Listeners always run later on the main thread, never inline on the caller's thread.
   */
  private void notifyListeners(long syncGroupId) {
    // Each call posts a new notifier, so two quick changes to one group give two separate
    // notifications.
    this.mainHandler.post(new SyncGroupListenerNotifier(this, syncGroupId));
  }
}
