/*
 * Tracks running sync events by id, along with an integer progress total. Sync states live in an
 * insertion-ordered map under mLock, and each state removes itself through a SyncStateRemover when
 * its done callback fires. startDownload and startUpload hand out restore and backup operations,
 * each kind with its own increasing ids. The find and query methods scan every state's operations.
 * Progress changes are posted to the main thread, where ProgressUpdater applies them and notifies
 * listeners.
 */
package com.bratano.app.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Pair;

import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.sync.BackupOperation;
import com.bratano.app.sync.RestoreOperation;
import com.bratano.app.sync.SyncEventState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

public class ProgressStore {
    /**
     * Listeners may be added or removed from any thread; the copy-on-write list lets a running
     * notification loop keep iterating its old snapshot.
     */
    public void addListener(ProgressListener progressListener) {
        mListeners.add(progressListener);
    }

    public void removeListener(ProgressListener progressListener) {
        mListeners.remove(progressListener);
    }

    public void clear() {
        // Setting mProgress under the lock and then posting a zero delta makes listeners hear of
        // the reset on the main thread.
        synchronized (mLock) {
            mSyncStates.clear();
            this.mProgress = 0;
            postProgressChange(0);
        }
    }

    public int getProgress() {
        synchronized (mLock) {
            return mProgress;
        }
    }

    public ProgressCounter createProgressCounter() {
        return new ProgressCounter(this);
    }

    public void addSyncState(SyncEventState eventState) {
        synchronized (mLock) {
            String syncId = eventState.getId();
            // A second state with the same id replaces the first, and the map keeps the key's
            // original position.
            mSyncStates.put(syncId, eventState);
            // The callback removes this id from the map when the state reports it is done.
            eventState.addDoneCallback(new SyncStateRemover(this, syncId));
        }
    }

    public List getSyncStates() {
        synchronized (mLock) {
            // Returns a copy, so callers can iterate it without holding mLock.
            return new ArrayList(mSyncStates.values());
        }
    }

    public RestoreOperation startDownload(String syncId, String packageName,
                                          ParcelFileDescriptor destination, File temporaryDestination, String commitToken,
                                          List conflictTokens)
    {
        synchronized (mLock) {
            SyncEventState syncEventState = (SyncEventState) mSyncStates.get(syncId);

            // When no state has this id, no restore is started and the id counter does not
            // advance.
            if (syncEventState == null) {
                return null;
            }

            // The id is taken before the increment, so the first restore gets 1 and the next gets
            // 2; clear does not reset it.
            return syncEventState.addRestore(packageName, destination, temporaryDestination, commitToken, mNextDownloadId++, conflictTokens);
        }
    }

    /**
     * packageName is compared with each restore's package name, not with the state id.
     */
    public boolean isDownloadActive(String packageName) {
        synchronized (mLock) {
            for (SyncEventState syncEventState : (Collection<SyncEventState>) mSyncStates.values()) {
                for(RestoreOperation restore : (Iterable<RestoreOperation>) syncEventState.getRestores()) {
                    if(restore.getId().equals(packageName) && !restore.isComplete())
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first state and restore whose id equals restoreId, or null.
     */
    public Pair findDownloadById(int restoreId) {
        synchronized (mLock) {
            for (SyncEventState syncEventState : (Collection<SyncEventState>) mSyncStates.values()) {
                for(RestoreOperation restore : (Iterable<RestoreOperation>) syncEventState.getRestores()) {
                    // Matches the numeric id given out by startDownload; the first match in the
                    // states' insertion order wins.
                    if(restore.restoreId == restoreId)
                        return Pair.create(syncEventState, restore);
                }
            }
        }

        return null;
    }

    public BackupOperation startUpload(String syncId, ParcelFileDescriptor file, File tmpFile, String packageName, int uid,
            SyncMode syncMode) {
        synchronized (mLock) {
            SyncEventState syncEventState = (SyncEventState) mSyncStates.get(syncId);
            if (syncEventState == null) {
                return null;
            }

            // Upload ids come from a separate counter, so an upload and a download can both have
            // id 1.
            return syncEventState.addBackup(file, tmpFile, packageName, mNextUploadId++, uid, syncMode);
        }
    }

    /**
     * Returns the first state and backup whose id equals backupId, or null.
     */
    public Pair findUploadById(int backupId) {
        synchronized (mLock) {
            for (SyncEventState syncEventState : (Collection<SyncEventState>) mSyncStates.values()) {
                for(BackupOperation backup : (Iterable<BackupOperation>) syncEventState.getBackups()) {
                    if(backup.backupId == backupId)
                        return Pair.create(syncEventState, backup);
                }
            }
        }

        return null;
    }

    /**
     * Also true when the pending backup table holds the package, even with no upload
     * running.
     */
    public boolean isSyncActive(String packageName) {
        // The upload check runs under mLock; the database query runs after the lock is released.
        return isUploadActive(packageName) || mDatabaseHelper.getPendingBackupDao().hasPendingBackup(packageName);
    }

    public boolean isUploadActive(String packageName) {
        synchronized (mLock) {
            for (SyncEventState syncEventState : (Collection<SyncEventState>) mSyncStates.values()) {
                for(BackupOperation backup : (Iterable<BackupOperation>) syncEventState.getBackups()) {
                    // Only backups whose getId equals packageName and that report isPending count.
                    if(backup.getId().equals(packageName) && backup.isPending())
                        return true;
                }
            }
        }

        return false;
    }

    public void removeSyncItems(List syncIds) {
        synchronized (mLock) {
            // Every id is cancelled on every state, so the work grows as the number of states
            // times the number of ids.
            for (SyncEventState syncEventState : (Collection<SyncEventState>) mSyncStates.values()) {
                for(String id : (List<String>) syncIds)
                    syncEventState.cancelBackup(id);
            }
        }
    }

    public boolean hasAnyDownloading() {
        synchronized (mLock) {
            for (SyncEventState syncEventState : (Collection<SyncEventState>) mSyncStates.values()) {
                // True as soon as any state reports active operations; false when the map is
                // empty.
                if(syncEventState.hasActiveOperations())
                    return true;
            }
        }

        return false;
    }

    public boolean hasAnyUploading() {
        synchronized (mLock) {
            for (SyncEventState syncEventState : (Collection<SyncEventState>) mSyncStates.values()) {
                // Checks each state's isPendingNetworkActivity rather than its backups; false when
                // the map is empty.
                if(syncEventState.isPendingNetworkActivity())
                    return true;
            }
        }

        return false;
    }

    public String describeSyncStates() {
        synchronized (mLock) {
            // Returns null, not "[]", when no states are held. Otherwise two states give, for
            // example, "[a, b]", built from their toString in insertion order.
            if(mSyncStates.size() == 0)
                return null;
            else {
                String s = Arrays.toString(mSyncStates.values().toArray());
                return s;
            }
        }
    }

    public String findSyncIdForItem(String item) {
        synchronized (mLock) {
            for (SyncEventState syncEventState : (Collection<SyncEventState>) mSyncStates.values()) {
                for(String s : (Iterable<String>) syncEventState.getBlockedPackages()) {
                    // item must be non-null, because item.equals is called. The first state in
                    // insertion order that blocks it supplies the id.
                    if(!item.equals(s))
                        continue;
                    return syncEventState.getId();
                }
            }
        }

        return null;
    }

    public void cancelSync(String syncId) {
        synchronized (mLock) {
            SyncEventState syncEventState = (SyncEventState) mSyncStates.get(syncId);
            // An unknown id only logs an error; nothing is thrown.
            if (syncEventState != null) {
                syncEventState.onNetworkIdle();
            } else {
                Log.e("Nextbit.ProgressStore", "SyncEventState is null with SyncId: " + syncId);
            }
        }
    }

    // Applies the delta on the main thread and notifies the listeners there.
    void postProgressChange(int progressDelta) {
        mHandler.post(new ProgressUpdater(this, progressDelta));
    }

    @Inject DatabaseHelper mDatabaseHelper;

    /**
     * Bound to the main looper, so posted updates always run on the main thread, whichever thread
     * posts them.
     */
    private final Handler mHandler;
    final CopyOnWriteArrayList mListeners;
    /**
     * Guards mSyncStates, mProgress and both id counters; ProgressUpdater and SyncStateRemover
     * lock it too.
     */
    final Object mLock = new Object();
    /**
     * The LinkedHashMap keeps insertion order, so scans and describeSyncStates see states oldest
     * first.
     */
    final HashMap mSyncStates = new LinkedHashMap();
    int mProgress;
    private int mNextDownloadId = 1;
    private int mNextUploadId = 1;

    public ProgressStore(Context context) {
        ((DeathstarApplication) context.getApplicationContext()).getObjectGraph().inject(this);
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mListeners = new CopyOnWriteArrayList();
        this.mProgress = 0;
    }
}
