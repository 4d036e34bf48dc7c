/*
 * Builds and sends the app's in-process broadcasts. Each static method creates an Intent with a
 * fixed action string and attaches its arguments as extras under fixed keys. It then posts the
 * Intent through LocalBroadcastManager, so only receivers registered with that manager in the same
 * process get it, and they must match the same action and key strings. The methods keep no state
 * and can be called in any order.
 */
package com.bratano.app.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Wrapper class for local broadcast messages.
 */
public class ServiceBroadcasts {

    /**
     * Backup and restore completions share the package-name and result keys and differ only in the
     * action and in the id key, extra_backup_id versus extra_restore_id.
     */
    public static void sendBackupCompleted(final Context context, String packageName, int result, int backupId) {
        final Intent intent = new Intent();
        intent.setAction("action_backup_completed");
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_result", result);
        intent.putExtra("extra_backup_id", backupId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Mirrors the backup broadcast, with the id stored under extra_restore_id.
     */
    public static void sendRestoreCompleted(final Context context, String packageName, int result, int restoreId) {
        final Intent intent = new Intent();
        intent.setAction("action_restore_completed");
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_result", result);
        intent.putExtra("extra_restore_id", restoreId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Carries a process id, a user id and a foreground flag, all as primitive extras.
     */
    public static void sendProcessObserverChange(final Context context, int pid, int uid, boolean foreground) {
        final Intent intent = new Intent();
        intent.setAction("action_process_observer_change");
        intent.putExtra("extra_pid", pid);
        intent.putExtra("extra_uid", uid);
        intent.putExtra("extra_foreground", foreground);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The action is passed to the Intent constructor here, which sets the same action that
     * setAction sets in the other methods.
     */
    public static void sendSyncRequest(final Context context, String syncId, String packageName) {
        final Intent intent = new Intent("action_sync_request");
        intent.putExtra("extra_sync_id", syncId);
        intent.putExtra("extra_package_name", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The raw list is stored as a string-array-list extra and read back by receivers as strings,
     * so its elements are expected to be Strings.
     */
    public static void sendServerSyncComplete(final Context context, ArrayList syncIds) {
        final Intent intent = new Intent("action_server_sync_complete");
        intent.putStringArrayListExtra("extra_sync_ids", syncIds);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * External sync completion sends a single sync id, where server sync completion sends a list
     * of them.
     */
    public static void sendExternalSyncComplete(final Context context, String syncId) {
        final Intent intent = new Intent("action_external_sync_complete");
        intent.putExtra("extra_sync_id", syncId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the winning change hash as one String and the resolved hashes as a String array, under
     * separate keys.
     */
    public static void sendConflictResolved(final Context context, String packageName, String winningClHash, String[] resolvedClHashes) {
        final Intent intent = new Intent();
        intent.setAction("action_conflict_resolved");
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_winning_cl_hash", winningClHash);
        intent.putExtra("extra_resolved_cl_hashes", resolvedClHashes);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The namespace ids go out as an int array; an empty array still sends the broadcast.
     */
    public static void sendKvLocalStoreUpdated(final Context context, int[] namespaces) {
        final Intent intent = new Intent();
        intent.setAction("action_kv_local_store_updated");
        intent.putExtra("extra_kv_namespaces_updated", namespaces);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Carries no extras; the action alone is the signal, as with the network, deletion and
     * unregistration broadcasts below.
     */
    public static void sendAccountNotEncryptedOrUnlocked(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("action_account_not_encrypted_or_unlocked");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendAccountAdded(final Context context, String accountName, String accountType) {
        final Intent intent = new Intent();
        intent.setAction("action_account_added");
        intent.putExtra("extra_account_name", accountName);
        intent.putExtra("extra_account_type", accountType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Network availability is split across separate actions with no extras, so a receiver must
     * register for each one it handles.
     */
    public static void sendSyncNetworkIsAvailable(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("action_sync_network_is_available");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendSyncNetworkIsNotAvailable(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("action_sync_network_is_not_available");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendNonSyncNetworkIsAvailable(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("action_non_sync_network_is_available");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendDataDeletionCompleted(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("action_data_deletion_completed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The cast request uses extra_device_id while the cast result uses extra_device_name, so
     * receivers must read the key that matches the action.
     */
    public static void sendAppCast(final Context context, String packageName, String deviceId) {
        final Intent intent = new Intent();
        intent.setAction("action_appcast");
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_device_id", deviceId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The result int is passed through unchanged; this class gives its values no meaning.
     */
    public static void sendAppCastResult(final Context context, int result, String packageName, String deviceName) {
        final Intent intent = new Intent();
        intent.setAction("action_appcast_result");
        intent.putExtra("extra_result", result);
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_device_name", deviceName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendGetAppSupportRules(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("action_get_app_support_rules");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Uses the same extra_package_name_list key as the notify-on-sync-completed broadcast, but
     * under a different action.
     */
    public static void sendAppSupportRulesChanged(final Context context, ArrayList packageNames) {
        final Intent intent = new Intent();
        intent.setAction("action_app_support_rules_changed");
        intent.putStringArrayListExtra("extra_package_name_list", packageNames);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendAppCastBluetoothStarted(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("action_appcast_bluetooth_started");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendRequestDataDelete(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("action_request_data_delete");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Shares its extras, extra_package_name and extra_app_sync_onoff, with the on-off-changed
     * broadcast; only the action tells them apart.
     */
    public static void sendSetApplicationSyncState(final Context context, String packageName, boolean syncOn) {
        final Intent intent = new Intent();
        intent.setAction("action_set_application_sync_state");
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_app_sync_onoff", syncOn);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMarkReadyToCloudifyAsAcknowledged(final Context context, String packageName) {
        final Intent intent = new Intent();
        intent.setAction("action_mark_ready_to_cloudify_as_acknowledged");
        intent.putExtra("extra_package_name", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendAppSyncOnOffChanged(final Context context, String packageName, boolean syncOn) {
        final Intent intent = new Intent("action_app_sync_on_off_changed");
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_app_sync_onoff", syncOn);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Set and unset share one action, and the unset variant adds extra_unset_sync_onoff set to
     * true. A receiver tells the two apart only by that flag, and its absence means this plain
     * call.
     */
    public static void sendRandomBlacklistSyncGroups(final Context context) {
        final Intent intent = new Intent("action_random_blacklist_syncgroups");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendRandomBlacklistSyncGroupsUnset(final Context context) {
        final Intent intent = new Intent("action_random_blacklist_syncgroups");
        intent.putExtra("extra_unset_sync_onoff", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * No extras; the arrival of the action is the whole message.
     */
    public static void sendDeviceUnregistered(final Context context) {
        final Intent intent = new Intent();
        intent.setAction("action_device_unregistered");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Here the list goes through the general putExtra overload, under the same key that the
     * rules-changed broadcast fills with putStringArrayListExtra.
     */
    public static void sendNotifyOnSyncCompletedChanged(final Context context, ArrayList packageNames) {
        final Intent intent = new Intent();
        intent.setAction("action_notify_on_sync_completed_changed");
        intent.putExtra("extra_package_name_list", packageNames);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
