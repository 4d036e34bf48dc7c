/*
 * Receives the coordinator's action broadcasts and routes each one to the service. Every action
 * string is tested in turn against one intent, so at most one branch does work, and an early
 * return exits onReceive. Completion, sync-request, conflict, server-sync, network, delete and
 * app-toggle actions are posted as runnables to the service handler, which runs them in posting
 * order. The rest call the service directly inside onReceive. Foreground changes also write the
 * service's pendingUid under its lock.
 */
package com.bratano.app.serversync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bratano.app.data.DeleteType;
import com.bratano.app.data.ScanType;
import com.bratano.app.data.SyncMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

class CoordinatorBroadcastReceiver extends BroadcastReceiver {
  private static final String TAG = "Nextbit.CoordinatorService";

  /**
   * Action strings are matched with equals against intent.getAction(), so a null action matches
   * none.
   */
  private static final String ACTION_PROCESS_OBSERVER_CHANGE = "action_process_observer_change";
  private static final String ACTION_BACKUP_COMPLETED = "action_backup_completed";
  private static final String ACTION_RESTORE_COMPLETED = "action_restore_completed";
  private static final String ACTION_SYNC_REQUEST = "action_sync_request";
  private static final String ACTION_CONFLICT_RESOLVED = "action_conflict_resolved";
  private static final String ACTION_SERVER_SYNC_COMPLETE = "action_server_sync_complete";
  private static final String ACTION_ACCOUNT_NOT_ENCRYPTED_OR_UNLOCKED =
    "action_account_not_encrypted_or_unlocked";
  private static final String ACTION_KV_LOCAL_STORE_UPDATED = "action_kv_local_store_updated";
  private static final String ACTION_SYNC_NETWORK_IS_AVAILABLE = "action_sync_network_is_available";
  private static final String ACTION_NON_SYNC_NETWORK_IS_AVAILABLE =
    "action_non_sync_network_is_available";
  private static final String ACTION_DATA_DELETION_COMPLETED = "action_data_deletion_completed";
  private static final String ACTION_GET_APP_SUPPORT_RULES = "action_get_app_support_rules";
  private static final String ACTION_REQUEST_DATA_DELETE = "action_request_data_delete";
  private static final String ACTION_SET_APPLICATION_SYNC_STATE = "action_set_application_sync_state";
  private static final String ACTION_DEVICE_UNREGISTERED = "action_device_unregistered";
  private static final String ACTION_RANDOM_BLACKLIST_SYNCGROUPS = "action_random_blacklist_syncgroups";
  private static final String ACTION_APP_SUPPORT_RULES_CHANGED = "action_app_support_rules_changed";
  private static final String ACTION_MARK_READY_TO_CLOUDIFY_AS_ACKNOWLEDGED =
    "action_mark_ready_to_cloudify_as_acknowledged";
  private static final String ACTION_APP_SYNC_ON_OFF_CHANGED = "action_app_sync_on_off_changed";
  private static final String ACTION_NOTIFY_ON_SYNC_COMPLETED_CHANGED =
    "action_notify_on_sync_completed_changed";

  /**
   * Extras are read with defaults: missing ints become 0 or -1, and missing booleans take the
   * default given at each read.
   */
  private static final String EXTRA_PID = "extra_pid";
  private static final String EXTRA_UID = "extra_uid";
  private static final String EXTRA_FOREGROUND = "extra_foreground";
  private static final String EXTRA_PACKAGE_NAME = "extra_package_name";
  private static final String EXTRA_RESULT = "extra_result";
  private static final String EXTRA_BACKUP_ID = "extra_backup_id";
  private static final String EXTRA_RESTORE_ID = "extra_restore_id";
  private static final String EXTRA_SYNC_ID = "extra_sync_id";
  private static final String EXTRA_WINNING_CL_HASH = "extra_winning_cl_hash";
  private static final String EXTRA_RESOLVED_CL_HASHES = "extra_resolved_cl_hashes";
  private static final String EXTRA_SYNC_IDS = "extra_sync_ids";
  private static final String EXTRA_KV_NAMESPACES_UPDATED = "extra_kv_namespaces_updated";
  private static final String EXTRA_APP_SYNC_ONOFF = "extra_app_sync_onoff";
  private static final String EXTRA_UNSET_SYNC_ONOFF = "extra_unset_sync_onoff";

  /**
   * Owning service; every branch and every posted runnable reaches its stores and managers through
   * this field.
   */
  final CoordinatorService service;

  CoordinatorBroadcastReceiver(CoordinatorService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (ACTION_PROCESS_OBSERVER_CHANGE.equals(intent.getAction())) {
      // Process changes are ignored when no account is selected.
      if (service.mSignInHandler.getSelectedAccount() == null) {
        return;
      }
      int pid = intent.getIntExtra(EXTRA_PID, 0);
      int uid = intent.getIntExtra(EXTRA_UID, 0);
      // A missing foreground extra counts as foreground.
      boolean foreground = intent.getBooleanExtra(EXTRA_FOREGROUND, true);

      PackageManager manager = service.getPackageManager();
      // A uid can map to several packages; a null or empty result ends handling.
      String[] packages = manager.getPackagesForUid(uid);
      if (packages == null) {
        return;
      }
      if (packages.length == 0) {
        return;
      }

      String message = String.format("pid=%d, uid=%d, foreground=%b, packages=%s",
        pid, uid, foreground, Arrays.toString(packages));

      // Metrics use only the first package of the uid.
      service.mMetricsTracker.trackForegroundChange(packages[0], foreground);

      if (foreground) {
        // With exactly one device, the first package accepted by the evaluator check below has its
        // pull record cleared; for packages [a, b] with only b accepted, b is cleared.
        if (service.mDeviceManager.getDevices().length == 1) {
          String packageName = null;
          for (int i = 0; i < packages.length; i++) {
            if (!service.mPackageCharacEval.isNotNextbitPackage(packages[i])) {
              continue;
            }
            packageName = packages[i];
            break;
          }

          if (packageName != null) {
            service.mAppCastPullManager.clearIfPullPackage(packageName);
          }
        }

        List<String> foregroundBackupable = new ArrayList<String>();
        synchronized (service.lock) {
          // pendingUid is written under the service lock, so code that reads it under that lock
          // sees the latest foreground uid.
          service.pendingUid = uid;
        }

        for (String p : packages) {
          if (!service.mPackageCharacEval.isSyncable(p)) {
            continue;
          }
          foregroundBackupable.add(p);
        }
        // With no syncable package there is nothing to cancel.
        if (foregroundBackupable.size() == 0) {
          return;
        }
        if (foregroundBackupable.size() != 1) {
          String str = String.format("Have more than one launchable package: " +
                                     TextUtils.join(",", foregroundBackupable));
        }
        // Only the first syncable package is handled. Its sync items, queued backup and recorded
        // backup size are cleared, so the next size check in BackupQueueRunnable counts zero
        // server bytes for it.
        String p = foregroundBackupable.get(0);
        service.mProgressStore.removeSyncItems(
          Collections.singletonList(p));
        service.mDatabaseHelper.getPendingBackupDao().deletePendingBackup(p);
        service.metadataStore.setLastBackupFileSizeBytes(p, 0L);
      } else {
        // Going to the background hands every package of the uid to enqueueBackup as a REGULAR
        // backup, with the uid passed alongside.
        service.enqueueBackup(packages, uid, SyncMode.REGULAR);
      }
    }

    if (ACTION_BACKUP_COMPLETED.equals(intent.getAction())) {
      String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
      // -1 marks a missing result or id; the runnable passes both on as read.
      int result = intent.getIntExtra(EXTRA_RESULT, -1);
      int backupId = intent.getIntExtra(EXTRA_BACKUP_ID, -1);
      // Posted rather than run here, so completion handling and the next pending backup run on the
      // service handler.
      service.handler.post(new BackupCompletedRunnable(this, packageName, result, backupId));
    }

    if (ACTION_RESTORE_COMPLETED.equals(intent.getAction())) {
      String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
      int result = intent.getIntExtra(EXTRA_RESULT, -1);
      int restoreId = intent.getIntExtra(EXTRA_RESTORE_ID, -1);
      service.handler.post(new RestoreCompletedRunnable(this, packageName, result,
                                                        restoreId));
    }

    if (ACTION_SYNC_REQUEST.equals(intent.getAction())) {
      String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
      String syncId;
      // A caller without a sync id gets a fresh random UUID, so the runnable always has an id to
      // report completion under.
      if (intent.getStringExtra(EXTRA_SYNC_ID) == null) {
        syncId = UUID.randomUUID().toString();
      } else {
        syncId = intent.getStringExtra(EXTRA_SYNC_ID);
      }
      service.handler.post(new SyncRequestRunnable(this, packageName, syncId));
    }

    if (ACTION_CONFLICT_RESOLVED.equals(intent.getAction())) {
      String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
      String winningHash = intent.getStringExtra(EXTRA_WINNING_CL_HASH);
      // The resolved hashes array is null if the extra is absent; it is passed on unchanged.
      String[] resolvedHashes = intent.getStringArrayExtra(EXTRA_RESOLVED_CL_HASHES);
      String message = " Got Conflict Resolved intent for : " + packageName;
      service.handler.post(new ConflictResolvedRunnable(this, packageName, winningHash, resolvedHashes));
    }

    if (ACTION_SERVER_SYNC_COMPLETE.equals(intent.getAction())) {
      List<String> syncIds = intent.getStringArrayListExtra(EXTRA_SYNC_IDS);
      // A null or empty id list is logged and dropped, since the runnable reads the first id.
      if (syncIds == null || syncIds.isEmpty()) {
        Log.e(TAG, "Missing syncIds in the ACTION_SERVER_SYNC_COMPLETE notification");
        return;
      }
      service.handler.post(new ServerSyncCompleteRunnable(this, syncIds));
    }

    if (ACTION_ACCOUNT_NOT_ENCRYPTED_OR_UNLOCKED.equals(intent.getAction())) {
      // Runs requestSync directly, unlike the network-available case, which posts it.
      service.requestSync();
    }
    if (ACTION_KV_LOCAL_STORE_UPDATED.equals(intent.getAction())) {
      // The same namespace array goes to both managers, in this order.
      int[] namespaces = intent.getIntArrayExtra(EXTRA_KV_NAMESPACES_UPDATED);
      service.mUserPrefSyncManager.onSyncTypesChanged(namespaces);
      service.mAppCastPullManager.onSyncTypesChanged(namespaces);
    }

    if (ACTION_SYNC_NETWORK_IS_AVAILABLE.equals(intent.getAction())) {
      // Both network branches end in requestSync on the handler; only this sync-network branch
      // posts unconditionally.
      service.handler.post(new NetworkAvailableRunnable(this));
    }
    else if (ACTION_NON_SYNC_NETWORK_IS_AVAILABLE.equals(intent.getAction())) {
      // Posted only while logging out, so the sign-out can finish on a network that other syncs
      // do not use. Otherwise the broadcast is dropped.
      if (service.mSignInHandler.isLoggingOut()) {
        service.handler.post(new NonSyncNetworkAvailableRunnable(this));
      }
    }

    if (ACTION_DATA_DELETION_COMPLETED.equals(intent.getAction())) {
      // A completed data deletion rescans installed packages as an initial scan.
      service.registerInstalledPackages(ScanType.INITIAL_SCAN);
    } else if (ACTION_GET_APP_SUPPORT_RULES.equals(intent.getAction())) {
      service.pollPendingWork();
    }

    if (ACTION_REQUEST_DATA_DELETE.equals(intent.getAction())) {
      // Delete requests are posted; the runnable stops all syncs only when the sync manager has no
      // pending work.
      service.handler.post(new DataDeleteRunnable(this));
    }

    if (ACTION_SET_APPLICATION_SYNC_STATE.equals(intent.getAction())) {
      String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
      // A missing on/off extra turns sync on.
      boolean onOff = intent.getBooleanExtra(EXTRA_APP_SYNC_ONOFF, true);
      service.handler.post(new AppSyncToggleRunnable(this, packageName, onOff));
    } else if (ACTION_DEVICE_UNREGISTERED.equals(intent.getAction())) {
      // Unregistering the device requests a full data delete directly, without posting.
      service.mDataDeleter.requestDelete(DeleteType.FULL_DATA_DELETE);
    }

    if (ACTION_RANDOM_BLACKLIST_SYNCGROUPS.equals(intent.getAction())) {
      // A missing flag defaults to false.
      boolean unsetSyncOnOff = intent.getBooleanExtra(EXTRA_UNSET_SYNC_ONOFF, false);
      service.blacklistRandomSyncGroups(unsetSyncOnOff);
    }

    if (ACTION_APP_SUPPORT_RULES_CHANGED.equals(intent.getAction())) {
      // Changed support rules trigger checkPendingChanges directly on the receiving thread.
      service.checkPendingChanges();
    }

    if (ACTION_MARK_READY_TO_CLOUDIFY_AS_ACKNOWLEDGED.equals(intent.getAction())) {
      String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
      // Acknowledging the ready-to-cloudify mark refreshes the upgrade notification for that
      // package.
      service.updateUpgradeNotification(packageName);
    }

    if (ACTION_APP_SYNC_ON_OFF_CHANGED.equals(intent.getAction())) {
      String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
      // Only notifies that the state changed; the stored flag is not written here, unlike in the
      // set-state action.
      service.notifyPackageStateChanged(packageName);
    }

    if (ACTION_NOTIFY_ON_SYNC_COMPLETED_CHANGED.equals(intent.getAction())) {
      // No extras to look at
      service.scheduleSyncRun();
    }
  }
}
