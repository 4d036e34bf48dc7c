/*
 * Collects the backup and restore operations, blocked packages and done callbacks of one sync, all
 * under one lock. Each operation is created here with this object as its listener. Finishing or
 * cancelling through this class recomputes a done flag, which needs the network reported idle,
 * every restore complete and no backup pending. After each such recompute the callbacks run
 * outside the lock whenever done holds, so they can run more than once. The getters return copies
 * or fresh sets, so callers can iterate without holding the lock.
 */
package com.bratano.app.sync;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bratano.app.data.SyncMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class SyncEventState implements SyncOperationListener {

    private final String syncId;
    /**
     * Untyped lists holding the Strings, BackupOperations, RestoreOperations and Callables added
     * by the methods below.
     */
    private final List blockedPackages;
    private final List backups;
    private final List restores;
    private final List doneCallbacks;
    /**
     * The one monitor for every list and both flags; callbacks are never called while it is held.
     */
    private final Object lock = new Object();

    /**
     * Starts true, so the sync can't be done until onNetworkIdle runs, even with no operations at
     * all.
     */
    private boolean pendingNetworkActivity;
    /**
     * Only updateDoneState changes this. Adding an operation doesn't reset it, so after done turns
     * true it stays true until the next finish, cancel or idle call.
     */
    private boolean done;

    /**
     * A null id is rejected with IllegalArgumentException.
     */
    public SyncEventState(String s) {
        if (s == null)
            throw new IllegalArgumentException("u dun fuct up");
        
        syncId = s;
        doneCallbacks = new ArrayList();
        blockedPackages = new ArrayList();
        backups = new ArrayList();
        restores = new ArrayList();
        pendingNetworkActivity = true;
        done = false;
    }

    /**
     * A callback added after done doesn't run right away; it waits for the next idle, finish or
     * cancel call.
     */
    public void addDoneCallback(Callable callable) {
        synchronized (lock) {
            doneCallbacks.add(callable);
        }
    }

    public String getId() {
        synchronized (lock)
        {
            return syncId;
        }
    }

    /**
     * Clears the flag and recomputes done under the lock, then fires the callbacks once the lock
     * is released.
     */
    public void onNetworkIdle() {
        synchronized (lock)
        {
            pendingNetworkActivity = false;
            updateDoneState();
        }

        fireDoneCallbacks();
    }

    public boolean isPendingNetworkActivity() {
        synchronized (lock)
        {
            return pendingNetworkActivity;
        }
    }

    public BackupOperation addBackup(ParcelFileDescriptor parcelFileDescriptor, File file, String packageName, int backupId, int uid, SyncMode syncMode) {
        BackupOperation backupOperation;
        synchronized(lock) {
            String.format("adding pending platform backup for package: %s, syncId: %s", packageName, syncId);
            // The operation's id is packageName, which the later finish, cancel and pending
            // lookups match against.
            backupOperation = new BackupOperation(parcelFileDescriptor, file, packageName, backupId, uid, syncMode, this);
            backups.add(backupOperation);
        }
        return backupOperation;
    }

    /**
     * Returns a copy, so operations added later don't show up in it.
     */
    public List getBackups()
    {
        synchronized(lock)
        {
            return new ArrayList(backups);
        }
    }

    public RestoreOperation addRestore(String packageName, ParcelFileDescriptor descriptor, File file, String commitToken, int restoreId, List conflictTokens) {
        RestoreOperation restoreOperation;
        synchronized(lock) {
            restoreOperation = new RestoreOperation(packageName, descriptor, file, commitToken, restoreId, conflictTokens, this);
            restores.add(restoreOperation);
        }
        return restoreOperation;
    }

    public List getRestores()
    {
        synchronized(lock)
        {
            return new ArrayList(restores);
        }
    }

    /**
     * Finishes every restore whose id equals s, so duplicate restores for one package all
     * complete. An unmatched id changes nothing, yet still recomputes done and may fire the
     * callbacks.
     */
    public void finishRestore(String s)
    {
        synchronized(lock)
        {
            for (Iterator iterator = restores.iterator(); iterator.hasNext();)
            {
                RestoreOperation operation = (RestoreOperation)iterator.next();
                if (operation.id.equals(s))
                    operation.finish();
            }

            updateDoneState();
        }
        
        fireDoneCallbacks();
    }

    /**
     * Returns true as soon as one backup is neither complete nor cancelled; restores are not
     * checked.
     */
    public boolean hasActiveOperations()
    {
        boolean flag;
        synchronized(lock)
        {
            Iterator iterator = backups.iterator();
            do
            {
                BackupOperation backupOperation;
                do
                {
                    if (!iterator.hasNext())
                    {
                        flag = false;
                        break;
                    }
                    
                    backupOperation = (BackupOperation)iterator.next();
                } while (backupOperation.isComplete() || backupOperation.isCancelled());
                
                flag = true;
                break;
            } while (true);
        }
        return flag;
    }

    /**
     * Cancels every backup with this id. onChanged leaves done alone, so done is recomputed here
     * explicitly.
     */
    public void cancelBackup(String s)
    {
        synchronized(lock)
        {
            for (Iterator iterator = backups.iterator(); iterator.hasNext();)
            {
                BackupOperation backupOperation = (BackupOperation)iterator.next();
                if (backupOperation.id.equals(s))
                    backupOperation.cancel();
            }

            updateDoneState();
        }
        fireDoneCallbacks();
    }

    /**
     * Finishes every backup with this id, then recomputes done and fires the callbacks, as
     * cancelBackup does.
     */
    public void finishBackup(String id)
    {
        synchronized(lock)
        {
            for (Iterator iterator = backups.iterator(); iterator.hasNext();)
            {
                BackupOperation backupOperation = (BackupOperation)iterator.next();
                if (backupOperation.id.equals(id))
                    backupOperation.finish();
            }

            updateDoneState();
        }
        fireDoneCallbacks();
    }

    /**
     * A restore is pending while incomplete, and a backup while neither complete nor cancelled; a
     * package with several pending operations appears once.
     */
    public Set getPendingPackages()
    {
        Set packageList = new HashSet<>();
        synchronized(lock)
        {
            for (Iterator iterator = restores.iterator(); iterator.hasNext();)
            {
                RestoreOperation operation = (RestoreOperation)iterator.next();
                if (!operation.isComplete())
                    packageList.add(operation.id);
            }

            for (Iterator iterator = backups.iterator(); iterator.hasNext();)
            {
                BackupOperation backup = (BackupOperation)iterator.next();
                if (!backup.isComplete() && !backup.isCancelled())
                    packageList.add(backup.id);
            }

        }
        return packageList;
    }

    /**
     * The union of finished backups and restores; the nested calls take the same lock again, which
     * Java monitors allow on the same thread.
     */
    public Set getFinishedPackages()
    {
        Set packageList;
        synchronized(lock)
        {
            packageList = new HashSet();
            packageList.addAll(getFinishedBackupPackages());
            packageList.addAll(getFinishedRestorePackages());
        }
        return packageList;
    }

    /**
     * Cancelled backups count as finished here. So a package with one cancelled backup and one
     * open backup shows up both here and in getPendingPackages.
     */
    public Set getFinishedBackupPackages()
    {
        Set s = new HashSet<>();
        synchronized(lock)
        {
            for (Iterator iterator = backups.iterator(); iterator.hasNext();)
            {
                BackupOperation backup = (BackupOperation)iterator.next();
                if (backup.isCancelled() || backup.isComplete())
                    s.add(backup.id);
            }

        }
        return s;
    }

    private Set getFinishedRestorePackages()
    {
        Set s = new HashSet();
        synchronized(lock)
        {
            for (Iterator iterator = restores.iterator(); iterator.hasNext();)
            {
                RestoreOperation operation = (RestoreOperation)iterator.next();
                if (operation.isComplete())
                    s.add(operation.id);
            }

        }
        return s;
    }


    /**
     * Duplicates are kept; each call adds an entry.
     */
    public void addBlockedPackage(String id)
    {
        synchronized(lock)
        {
            blockedPackages.add(id);
        }
    }

    public List getBlockedPackages()
    {
        synchronized(lock)
        {
            return new ArrayList(blockedPackages);
        }
    }

    /**
     * Callers must hold the lock, and every caller here does. For example, one complete restore,
     * one cancelled backup and the network idle give done true, while a single unfinished,
     * uncancelled backup keeps it false.
     */
    private void updateDoneState() {
        boolean doneState = true;
        for (Iterator iterator = restores.iterator(); iterator.hasNext();) {
            if (!((RestoreOperation)iterator.next()).isComplete()) {
                doneState = false;
                break;
            }
        }

        for (Iterator iterator = backups.iterator(); iterator.hasNext();) {
            if (((BackupOperation)iterator.next()).isPending()) {
                doneState = false;
                break;
            }
        }

        // Empty lists leave doneState true, so with no operations, done depends only on the
        // network being idle.
        done = (!pendingNetworkActivity && doneState);
    }

    /**
     * Copies the callbacks under the lock and calls them outside it. An exception from any
     * callback is logged and skips the rest of that round.
     */
    private void fireDoneCallbacks() {
        try {
            List callbackList = null;
            synchronized(lock)
            {
                if (done) {
                    callbackList = new ArrayList(doneCallbacks);
                }
            }

            if (callbackList != null) {
                for (Iterator iterator = callbackList.iterator(); iterator.hasNext();) {
                    Callable call = (Callable)iterator.next();
                    call.call();
                }
            }
        } catch (Exception exception) {
            Log.e("Example.SyncEventState", "unable to fire done event", exception);
        }
    }

    /**
     * Empty lists are left out of the text.
     */
    public String toString() {
        StringBuilder toStringBuilder;
        synchronized(lock) {
            toStringBuilder = new StringBuilder();
            toStringBuilder.append("SyncEventState{");
            toStringBuilder.append("mId=" + syncId);
            if (blockedPackages.size() != 0)
            {
                toStringBuilder.append(", mBlockedPackages=" + Arrays.toString(blockedPackages.toArray()));
            }

            if (backups.size() != 0)
            {
                toStringBuilder.append(", mBackups=" + Arrays.toString(backups.toArray()));
            }

            if (restores.size() != 0)
            {
                toStringBuilder.append(", mRestores=" + Arrays.toString(restores.toArray()));
            }

            toStringBuilder.append(", mIsPendingNetworkActivity=" + pendingNetworkActivity);
            toStringBuilder.append(", mDone=" + done);
            toStringBuilder.append("}");
        }
        return toStringBuilder.toString();
    }

    /**
     * Each operation calls this when it is finished or cancelled. It doesn't touch done, so only
     * this class's own finish and cancel methods bring done up to date.
     */
    @Override
    public void onChanged(SyncOperation syncOperation, String s) {
        String.format("SyncEventState %s has change for pkg=%s", getId(), s);
    }
}
