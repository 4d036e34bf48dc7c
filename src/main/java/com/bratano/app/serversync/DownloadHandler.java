/*
 * Runs one server poll for the sync client and applies what comes back. areThereNewChanges builds
 * a single download request from the stored sync group cursors, the per-package rule etags and two
 * key/value namespace etags. On an authorized reply it stores key/value records, refreshes labels
 * and icons of remote apps that need it, fetches support rules, pulls at most one change entry per
 * sync group, and drops local sync group rows that the reply no longer lists. For each change
 * entry, the record is obtained and hash-checked, its first file is downloaded into the blob
 * store, and it is then restored or turned into conflict change lists before the group's cursor
 * may advance. Every request uses the auth token captured at construction, and a paused sync
 * manager, or no network during a change download, raises AppException, which ends the whole pass.
 */
package com.bratano.app.serversync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.bratano.CommitEnvelope;
import com.bratano.CommitRecord;
import com.bratano.CommitState;
import com.bratano.FileOperation;
import com.bratano.UserDetails;
import com.bratano.AppInfo;
import com.bratano.AppRecord;
import com.bratano.AppSupportRule;
import com.bratano.AppSupportRuleInfo;
import com.bratano.AppSupportRulesRequest;
import com.bratano.AppSupportRulesResponse;
import com.bratano.ChangeListResponse;
import com.bratano.CommitReference;
import com.bratano.DownloadRequest;
import com.bratano.DownloadResponse;
import com.bratano.GetChangesRequest;
import com.bratano.GetChangesResponse;
import com.bratano.KvNamespace;
import com.bratano.KeyValueRequest;
import com.bratano.ObjectRequest;
import com.bratano.ObjectResponse;
import com.bratano.PackageKey;
import com.bratano.PackageRule;
import com.bratano.SyncGroupIdentifier;
import com.bratano.SyncRequest;
import com.bratano.rpc.ObjectStream;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;
import com.bratano.rpc.hash.CommitHashes;

import com.bratano.app.R;
import com.bratano.app.agreements.PackageUtils;
import com.bratano.app.apis.NextbitManager;
import com.bratano.app.data.BackupState;
import com.bratano.app.data.ChangeListDao;
import com.bratano.app.data.CommitResult;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.ProgressStore;
import com.bratano.app.data.SyncGroupRow;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.security.Crypto;
import com.bratano.app.security.CryptoException;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.AccountSyncState;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.app.sync.SignInHandler;
import com.bratano.util.DigestUtils;
import com.bratano.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Checks the server for new changelists from other clients and downloads them.
 * <p/>
 * Besides the changelists it also fetches key/value records, package icons and
 * app support rules.
 * When we get a new changelist, we get the associated data.
 */
public class DownloadHandler {

    /**
     * The context from the config, used here for string resources, package lookups, shared
     * preferences and broadcasts.
     */
    private final Context context;

    /**
     * Every RPC in this class goes through this endpoint: download, getAppSupportRules,
     * getChanges, getChangeList and getObject.
     */
    private final ServerEndpoint serverEndpoint;


    /**
     * Receives the key/value records of an authorized download reply. It is not consulted when
     * building the request, whose etags come from the KV store cursors.
     */
    private final KeyValueHandler keyValueHandler;


    /**
     * This token goes into every RequestFactory.createRequest call here, directly or as the
     * authTokenUserDetails parameter. The field is final and never reassigned, so a new token
     * needs a new handler.
     */
    private final UserDetails userDetails;

    /**
     * The injected fields below stay null until the constructor's inject call fills them through
     * DownloadHandler$$InjectAdapter, so nothing may read them before that call.
     */
    @Inject
    NextbitManager mNextbitManager;

    @Inject
    DataDeleter mDataDeleter;

    @Inject
    DatabaseHelper mDatabaseHelper;

    @Inject
    Crypto mCrypto;

    @Inject
    SyncManager mSyncManager;

    @Inject
    ProgressStore mProgressStore;

    @Inject
    UserDetailsStore mUserDetailsStore;

    @Inject
    SignInHandler mSignInHandler;

    @Inject
    NetworkMonitor mNetworkMonitor;

    @Inject
    NotificationIconManager mNotificationIconManager;

    /**
     * Supplies the sync mode sent with download and support-rule requests, and the per-package
     * filters isNotNextbitPackage and isSyncable.
     */
    @Inject
    PackageCharacteristicsEvaluator mPackageCharacEval;

    /**
     * Injection must run before userDetails is read, because mUserDetailsStore is an injected
     * field. The auth token is captured once. A handler built while no token exists keeps null,
     * and areThereNewChanges then returns false on every call.
     */
    DownloadHandler(SyncClientConfig config, KeyValueHandler keyValueHandler) {
        // The application object must be a DeathstarApplication, otherwise this cast throws
        // ClassCastException before anything is injected.
        DeathstarApplication deathstarApplication = (DeathstarApplication) config.getContext().getApplicationContext();
        deathstarApplication.getObjectGraph().inject(this);
        this.context = config.getContext();
        this.serverEndpoint = config.getClient();
        this.keyValueHandler = keyValueHandler;
        userDetails = mUserDetailsStore.getAuthToken();
    }


    /**
     * Returns an unmodifiable list of exactly two requests: user prefs first, app cast pull
     * package second. Each carries its namespace's stored KV cursor as the etag when that cursor
     * is non-null and non-empty. With no stored cursor the request goes out with no etag set.
     */
    private List buildKeyValueRequests() {
        // user prefs requests.
        String userPrefEtag = mDatabaseHelper.getKvStore().loadCursor(KvNamespace.KVNAMESPACE_USER_PREFS_VALUE);
        KeyValueRequest.Builder userPrefRequest =
                KeyValueRequest.newBuilder().setNamespace(KvNamespace.KVNAMESPACE_USER_PREFS);
        if (userPrefEtag != null && !userPrefEtag.isEmpty()) {
            userPrefRequest.setEtag(userPrefEtag);
        }

        String tag = mDatabaseHelper.getKvStore().loadCursor(KvNamespace.KVNAMESPACE_APP_CAST_PULL_PACKAGE_VALUE);
        KeyValueRequest.Builder appCastKeyValueRequest =
                KeyValueRequest.newBuilder().setNamespace(KvNamespace.KVNAMESPACE_APP_CAST_PULL_PACKAGE);
        if (tag != null && !tag.isEmpty()) {
            appCastKeyValueRequest.setEtag(tag);
        }


        List keyValueRequests = new ArrayList();
        keyValueRequests.add(userPrefRequest.build());
        keyValueRequests.add(appCastKeyValueRequest.build());
        return Collections.unmodifiableList(keyValueRequests);
    }

    /**
     * Assembles the single DownloadRequest sent by areThereNewChanges from the three list builders
     * and the evaluator's current sync mode. It is protected, so a subclass can replace the
     * request contents.
     */
    protected DownloadRequest buildSyncRequest() {

        List syncGroupIds = buildSyncGroupList();

        List packageKeys = buildAppPackageList();

        List keyValueRequests = buildKeyValueRequests();

        return DownloadRequest.newBuilder().addAllSyncGroupIds(syncGroupIds)
        .addAllAppRecords(packageKeys)
        .addAllKeyValueRequests(keyValueRequests)
        .setSyncMode(mPackageCharacEval.getSyncMode())
        .build();

    }

    /**
     * Creates one AppRecord per entry of the sync group store's rule cursor map, which maps
     * package name to stored etag. The version code is set only when PackageUtils finds
     * ApplicationInfo for the package, and the etag only when it is non-null. For example, a
     * package with no ApplicationInfo and a null etag yields a record holding just its PackageKey.
     */
    private List buildAppPackageList() {
        List pkeylist = new ArrayList<AppRecord>();

        Map<String, String> pmap = mDatabaseHelper.getSyncGroupStore().getRuleCursorMap();
        for (Map.Entry<String, String> entry : pmap.entrySet()) {
            String packageName = entry.getKey();
            String appEtag = entry.getValue();

            PackageKey packageKey = PackageKey.newBuilder().setPackageName(packageName).build();
            AppRecord.Builder apRecordBuilder = AppRecord.newBuilder().setPackageKey(packageKey);
            if (PackageUtils.hasApplicationInfo(context, packageName)) {
                apRecordBuilder.setVersionCode(PackageUtils.getVersionCode(context, packageName));
            }

            if (appEtag != null) {
                apRecordBuilder.setEtag(appEtag);
            }

            pkeylist.add(apRecordBuilder.build());
        }
        return pkeylist;
    }

    /**
     * Turns the registered cursor map, from sync group id to last change list id, into
     * SyncGroupIdentifiers. A null value leaves the change list id unset, so that group is sent
     * with only its id.
     */
    private List buildSyncGroupList() {

        List identifiers= new ArrayList<SyncGroupIdentifier>();

        Map<Long,Long> ids = mDatabaseHelper.getSyncGroupStore().getRegisteredCursors();

        for(Map.Entry<Long,Long> entry : ids.entrySet()) {
            Long id = entry.getKey();
            Long changeListId = entry.getValue();
            SyncGroupIdentifier.Builder syncGroupIdentifierBuilder =  SyncGroupIdentifier.newBuilder().setId(id.longValue());
            if(changeListId != null) {
                syncGroupIdentifierBuilder.setChangeListId(entry.getValue());

            }
            identifiers.add(syncGroupIdentifierBuilder.build());
        }
        return identifiers;
    }


    /**
     * Returns true whenever the server answered with a header, even when the header fails the
     * authorization check and nothing is applied. The result therefore means the poll got a reply,
     * not that changes were found. It returns false with no token, on an RpcException, or on a
     * null or headerless reply, while an AppException from icon fetching or change download
     * propagates to the caller.
     */
    public boolean areThereNewChanges() throws AppException {
        boolean receivedResponse = false;
        if (userDetails == null) {
            Log.e("Nextbit.DownloadHandler", "No AuthToken available in areThereNewChanges(), ignoring.");
            return receivedResponse;
        }
        DownloadRequest syncRequest = buildSyncRequest();
        DownloadResponse syncResponse;

        try {
            // The request header combines the captured token, the constant 2 and the build_version
            // string resource. Every RPC in this class builds it the same way.
            SyncRequest baseRequest = RequestFactory.createRequest(userDetails, 2, context.getString(R.string.build_version));
            syncResponse = serverEndpoint.download(baseRequest, syncRequest);
        } catch (RpcException e) {
            Log.e("Nextbit.DownloadHandler", "Sync Exception in AreThereNewChanges, aborting: " + e, e);
            return receivedResponse;
        }

        if (syncResponse != null && syncResponse.hasHeader()) {
            receivedResponse = true;
            boolean isAuthorized = ResponseChecker.checkResponse(syncResponse.getHeader(),
                    "Nextbit.DownloadHandler", "areThereNewChanges()", mDataDeleter);

            // The steps below run only for an authorized reply, in a fixed order: key/value
            // records, app infos, support rules, change downloads, then stale-row cleanup. An
            // AppException in the middle skips the remaining steps, including the cleanup.
            if (isAuthorized) {


                if (syncResponse.getKeyValueRecordsCount() > 0) {
                  // The reply's list is copied into the ArrayList handed to
                  // storeDownloadedRecords. A reply with no records skips the call entirely.
                  ArrayList records = new ArrayList(syncResponse.getKeyValueRecordsList());
                  keyValueHandler.storeDownloadedRecords(records);
                }

                updateAppPackageInfos(syncResponse.getAppInfosList());

                // The package names that PendingEventQueue.drain yields for this reply become the
                // support-rule request. A null or empty result sends no rules RPC.
                fetchAppSupportRules(PendingEventQueue.drain(syncResponse));

                downloadChangesForSyncGroups(syncResponse.getSyncGroupIdsList());

                //Now cleanup the syncGroupIds that have been deleted..
                // Create a copy of the entries in DB. Then delete the ones that
                // came in the response. Delete from DB all the ones that are still left in the copy.
                List staleRows = mDatabaseHelper.getSyncGroupStore().getSyncGroupRows();
                Set syncgroupIdSet = new HashSet(syncResponse.getSyncGroupIdsList());
                Iterator<SyncGroupRow> itr = staleRows.iterator();
                while (itr.hasNext()) {
                    SyncGroupRow sgRow = itr.next();
                    if (syncgroupIdSet.contains(sgRow.id)) {
                        itr.remove();
                    }
                }

                // For example, local rows with ids 4, 7 and 9 against a reply listing 4 and 9
                // leave only row 7 in staleRows, so only that row is deleted. A reply listing no
                // sync groups deletes every local row.
                mDatabaseHelper.getSyncGroupStore().deleteSyncGroups(staleRows);
            }
        }
        return receivedResponse;
    }

    /**
     * Does nothing when buildAppSupportRulesRequest returns null, which happens for a null or
     * empty package list. On an RpcException the rules are not applied and this method does not
     * retry.
     */
    protected void fetchAppSupportRules(List packageNames) {

        AppSupportRulesRequest rulesRequest = buildAppSupportRulesRequest(packageNames);
        if(rulesRequest != null ) {
            AppSupportRulesResponse rulesResponse;
            try {
                SyncRequest baseRequest = RequestFactory.createRequest(userDetails, 2, context.getString(R.string.build_version));
                rulesResponse = serverEndpoint.getAppSupportRules(baseRequest, rulesRequest);
            } catch (RpcException e) {
                Log.e("Nextbit.DownloadHandler", "Sync Exception in GetAppSupportRules, aborting: " + e, e);
                return;
            }
            applyAppSupportRules(rulesResponse);
        }
    }

    /**
     * For each returned rule, records the supported flag for the package and its support flags as
     * a decimal string (6 becomes "6"), and maps the package to the rule's sync group id. A
     * package marked unsupported also loses its unfinished change lists and is removed as a
     * conflict package through NextbitManager. The broadcast lists every package that had a rule,
     * supported or not, in response order.
     */
    protected void applyAppSupportRules(AppSupportRulesResponse rulesResponse) {
        List appSupportRules = rulesResponse.getRulesList();
        if(appSupportRules != null && !appSupportRules.isEmpty()) {
            List dbCandidates = new ArrayList();
            Iterator it = appSupportRules.iterator();
            while(it.hasNext()) {
                AppSupportRule appSupportRule = (AppSupportRule)it.next();
                AppSupportRuleInfo appSupportRuleInfo = appSupportRule.getRuleInfo();
                String packageName = appSupportRule.getPackageName();
                mDatabaseHelper.getSyncGroupStore().setSupportInfo(packageName, appSupportRuleInfo.getSupported(),
                        String.valueOf(appSupportRuleInfo.getSupportFlags()));

                mDatabaseHelper.getMetadataStore().setSyncGroupId(packageName, appSupportRuleInfo.getSyncGroupId());
                dbCandidates.add(packageName);
                if(!appSupportRuleInfo.getSupported()) {
                    mDatabaseHelper.getChangeListDao().deleteUnfinishedChangeLists(packageName);
                    mNextbitManager.removeConflictPackage(packageName);
                }
            }

            // report the packages whose rules were updated
            if(!dbCandidates.isEmpty()) {
                ServiceBroadcasts.sendAppSupportRulesChanged(context, (ArrayList) dbCandidates);
            }
        }
    }

    /**
     * Returns null when packageNames is null or empty, so callers must check before sending.
     * Otherwise it adds one PackageRule per name, in list order and keeping duplicates, with the
     * installed version code when PackageUtils finds ApplicationInfo. It then stamps the current
     * sync mode.
     */
    protected AppSupportRulesRequest buildAppSupportRulesRequest(List packageNames) {
        AppSupportRulesRequest appSupportRulesRequest = null;
        //build the list of packages requiring rules.
        if(packageNames != null && !packageNames.isEmpty()) {
           AppSupportRulesRequest.Builder appSupBuilder = AppSupportRulesRequest.newBuilder();
           for(String packagName : (List<String>)packageNames) {
               PackageKey packageKey = PackageKey.newBuilder().setPackageName(packagName).build();
               PackageRule.Builder appRuleBuilder = PackageRule.newBuilder().setPackageKey(packageKey);
               if (PackageUtils.hasApplicationInfo(context, packagName)) {
                   appRuleBuilder.setVersionCode(PackageUtils.getVersionCode(context, packagName));
               }
               appSupBuilder.addPackageRule(appRuleBuilder.build());
           }

           appSupBuilder.setSyncMode(mPackageCharacEval.getSyncMode());
           appSupportRulesRequest = appSupBuilder.build();
        }
        return appSupportRulesRequest;
    }

    /**
     * calls {@link com.bratano.app.data.SyncGroupStore#addRemoteApplication} to update
     * package info.
     *
     * @param changedApps app infos received from the server
     */
    private void updateAppPackageInfos(List<AppInfo> changedApps) throws AppException {

        String updateAppApkInfos = "UpdateAppPackageInfos size: " + changedApps.size();

        SyncGroupStore syncGroupStore = mDatabaseHelper.getSyncGroupStore();

        Iterator<AppInfo> appInfoIterator = changedApps.iterator();
        // go through all app info and get the icon

        while (appInfoIterator.hasNext()) {
            AppInfo appInfo = appInfoIterator.next();

            String packageName = appInfo.getPackageName();

            // Only packages that the evaluator reports as not Nextbit packages, and that the sync
            // group store marks as needing an app info refresh, get an icon fetch. All other app
            // infos are skipped with no change.
            if (mPackageCharacEval.isNotNextbitPackage(packageName) && syncGroupStore.needsAppInfoRefresh(packageName)) {
                // fetchAppIcon throws AppException when sync is paused, which stops this loop and
                // the rest of areThereNewChanges.
                byte[] appIcon = fetchAppIcon(packageName, appInfo.getIconSha());

                // An empty array is fetchAppIcon's shared failure value. It covers a locked
                // account, a hash mismatch, a decrypt failure, and an RPC or read failure that
                // leaves the blob empty before the hash check. The null check guards a null array.
                if (appIcon == null || appIcon.length == 0) {
                    Log.e("Nextbit.DownloadHandler","Failed to get icon for remote app: " + packageName);
                } else {
                    String msg = "Inserting ApplicationInfo: " + packageName;

                    // The store entry is written only with a non-empty icon, so a package whose
                    // icon cannot be obtained gets no stored label or version either.
                    syncGroupStore.addRemoteApplication(packageName,
                            appInfo.getLabel(),
                            appIcon,
                            appInfo.getAppVersion());

                }
            }
        }
    }


    /**
     * fetch app icon and decrypt it.
     *
     * @param packageName - name of the package.
     * @param iconSha     - sha256 of the icon blob.
     */
    private byte[] fetchAppIcon(final String packageName, final String iconSha) throws AppException {
        // Starts as the empty failure value, which is returned on every early exit and on decrypt
        // failure.
        byte[] decryptedAppIcon = new byte[0];
        // A locked account returns the empty array instead of throwing, while a paused sync
        // manager below throws AppException. Because the unlock check comes first, a paused
        // handler on a locked account just returns empty.
        if (mSignInHandler.getAccountState() != AccountSyncState.ACCOUNT_UNLOCKED) {
            Log.e("Nextbit.DownloadHandler","We are trying to fetch an app icon before account is unlocked");
            return decryptedAppIcon;
        }

        if (mSyncManager.isPaused()) {
            throw new AppException();
        }

        // try to get the icon from the app package
        if (PackageUtils.isPackageInstalled(context, packageName)) {
            decryptedAppIcon = PackageUtils.getIconBytes(context, packageName);
        } else {
            // fetch the icon from the network.

            Log.i("Nextbit.DownloadHandler", "Fetching Icon for package: " + packageName);

            SyncRequest baseRequest = RequestFactory.createRequest(userDetails, 2, context.getString(R.string.build_version));
            ObjectRequest fileRequest = RequestFactory.createObjectRequest(iconSha);

            ObjectResponse objectResponse;

            byte[] blobContent = new byte[0];
            ObjectStream objectStream = null;

            try {
                // The reply body is read only after the header passes the authorization check. An
                // unauthorized or headerless reply leaves blobContent empty.
                objectStream = serverEndpoint.getObject(baseRequest, fileRequest);
                objectResponse = objectStream.getResponse();
                if (objectResponse != null && objectResponse.hasHeader()) {
                    boolean isAuthorized = ResponseChecker.checkResponse(objectResponse.getHeader(),
                            "Nextbit.DownloadHandler", "fetchAppIcon()", mDataDeleter);
                    if (isAuthorized) {
                        blobContent = StreamUtils.readAll(objectStream.getStream());
                    }
                }
            } catch (RpcException e) {
                Log.e("Nextbit.DownloadHandler","SyncException fetching app icon: " + packageName + " sha256: " + iconSha, e);
            } catch (IOException ioe) {
                Log.e("Nextbit.DownloadHandler", "IOException reading stream from GetObject", ioe);
            } finally {
                // The stream is closed whether reading succeeded or not, and an IOException from
                // close is ignored; only the bytes already read in blobContent are used
                // afterwards.
                if (objectStream != null && objectStream.getStream() != null) {
                    try {
                        objectStream.getStream().close();
                    } catch (IOException e) {

                    }
                }
            }

            // The hash is taken over the encrypted bytes as received, so iconSha names the server
            // blob, not the decrypted icon. A mismatch returns empty without attempting
            // decryption.
            String actualSHA = DigestUtils.sha256Hex(blobContent);
            if (!iconSha.equals(actualSHA)) {
                Log.e("Nextbit.DownloadHandler","Icon SHA does not match. Expected " + iconSha + "; Actual " + actualSHA);
                return decryptedAppIcon;
            }

            try {
                // Decryption failures are logged and leave the empty array as the result.
                decryptedAppIcon = mCrypto.decrypt(blobContent);
            } catch (GeneralSecurityException | CryptoException | IOException cie) {
                Log.e("Nextbit.DownloadHandler","Could not fetch application icon for " + packageName, cie);
            }
        }

        return decryptedAppIcon;
    }


    /**
     * Downloads changes for an entire set of sync groups, starting after the locally stored
     * change list id of each sync group.
     *
     * @param syncGroupIds list of sync group ids
     */
    private void downloadChangesForSyncGroups(List syncGroupIds) throws AppException {
        // loop through the syncgroup items to determine whether a sync for each item can proceed

        if(syncGroupIds != null) {
            String log = "Number of sync groups with changes: " + syncGroupIds.size();
            if(syncGroupIds.size() == 0) {
                return;
            }
            // Groups are handled one by one in list order, each starting from the cursor stored
            // for it in the metadata store. An AppException raised for one group leaves every
            // later group unprocessed for this pass.
            for(Long id : (List<Long>)syncGroupIds) {
                final long lastChangeListId = mDatabaseHelper.getMetadataStore().getSyncGroupCursor(id);
                checkAndDownloadChanges(id, lastChangeListId);
            }
        }
    }

    /**
     * sync all available updates for one sync group since lastChangeListId.
     *
     * @param syncGroupId      id of the sync group
     * @param lastChangeListId the id of the latest change list stored locally
     * @throws AppException if the sync manager is paused
     */
    private void checkAndDownloadChanges(long syncGroupId, long lastChangeListId)
            throws AppException {

        // The pause check runs before any gate, so a paused manager aborts the pass even for a
        // group that a later gate would have skipped.
        if (mSyncManager.isPaused()) {
            throw new AppException();
        }

        // Each gate below returns with no network call and no state change. The gates are: an
        // active sync in ProgressStore, a PENDING_BACKUP state, a package the evaluator calls
        // unsyncable, a state other than REGISTERED, and any change list still pending upload. All
        // but the last look the group up by this package name; the last uses its id.
        String packageName = mDatabaseHelper.getMetadataStore().getSyncGroupName(syncGroupId);

        if(mProgressStore.isSyncActive(packageName)) {
            String reason = packageName + " is pending platform backup. Not downloading latest changelist for it.";
            return;
        }

        boolean isSyncGroupPendingBackup =
                mDatabaseHelper.getSyncGroupStore().isPendingBackupState(packageName, BackupState.PENDING_BACKUP);
        if(isSyncGroupPendingBackup) {
            String reason = packageName + " is pending initial backup. Not downloading new change lists.";
            return;
        }

        boolean doesSyncGroupAllowChangeDownload = mPackageCharacEval.isSyncable(packageName);
        if(!doesSyncGroupAllowChangeDownload) {
            String reason = packageName + " does not allow sync. Not downloading new change lists.";
            return;
        }
        boolean isSyncgroupRegistered = mDatabaseHelper.getSyncGroupStore().getSyncGroupState(packageName)
                == SyncGroupState.REGISTERED;

        if(!isSyncgroupRegistered) {
            String reason = packageName + " is not in REGISTERED state. Not downloading change lists";
            return;
        }

        int pendingUploads = mDatabaseHelper.getChangeListDao().getPendingChangeListsForSyncGroup(syncGroupId).size();
        if(pendingUploads > 0) {
            String reason = "There are change lists pending upload for sync group id: " + syncGroupId +
                    ". Not downloading new change lists";
            return;
        }

        // Asks for the changes after lastChangeListId. parseGetChangesResponse then accepts at
        // most one entry from the reply.
        GetChangesRequest getChangesRequest = RequestFactory.createGetChangesRequest(syncGroupId, lastChangeListId, true);

        GetChangesResponse getChangesResponse;

        try {
            SyncRequest baseRequest = RequestFactory.createRequest(userDetails, 2, context.getString(R.string.build_version));
            getChangesResponse = serverEndpoint.getChanges(baseRequest, getChangesRequest);

            // A null reply returns like an RPC failure, with the cursor unchanged, so the next
            // pass asks again from the same point.
            if (getChangesResponse == null) {
                return;
            }
        } catch (RpcException e) {
            Log.e("Nextbit.DownloadHandler", "Sync Exception when getting changes for : " + syncGroupId, e);
            return;
        }

        parseGetChangesResponse(getChangesResponse, syncGroupId);
    }

    /**
     * Helper method of downloadChangesForSyncGroup that saves the data files and updates the download
     * status of the sync group.
     *
     * @param getChangesResponse change response from rpc call
     * @param syncGroupId        id of the sync group
     */
    private void parseGetChangesResponse(GetChangesResponse getChangesResponse, final long syncGroupId)
            throws AppException {
        if (getChangesResponse == null) {
            return;
        }

        // A headerless or unauthorized reply is ignored, leaving the stored cursor where it was.
        if (getChangesResponse.hasHeader()) {
            boolean isAuthorized = ResponseChecker.checkResponse(getChangesResponse.getHeader(),
                    "Nextbit.DownloadHandler", "parseGetChangesResponse()", mDataDeleter);
            if (isAuthorized) {

                // At most one change entry per response is accepted. A response with more is
                // logged and dropped, with no local state or stored change list id touched; one
                // with none (a group without any change list yet) has nothing to parse.
                if ( getChangesResponse.getChangesCount() > 1) {
                            String error =  "GetChangesResponse has ";
                            error +=  getChangesResponse.getChangesCount();
                            error += " change entries. Expect a max of 1. Failing to parse this result";
                            Log.e("Nextbit.DownloadHandler", error );

                } else if (getChangesResponse.getChangesCount() == 1) {
                    String changeListSha;
                    // An envelope carries either the full record or only a reference to it. With a
                    // record, the sha is computed from the record itself. With a reference, the
                    // sha comes from the reference and the record is fetched and verified by
                    // fetchChangeList; a failed fetch ends parsing with nothing stored.
                    CommitEnvelope commitEnvelope = getChangesResponse.getChanges(0);
                    CommitRecord commitRecord = null;
                    if(commitEnvelope.hasCommitRecord()) {
                        commitRecord = commitEnvelope.getCommitRecord();
                        changeListSha = CommitHashes.hash(commitRecord);
                    } else {
                        CommitReference commitReference = commitEnvelope.getCommitReference();
                        changeListSha = CommitHashes.hash(commitReference);
                        commitRecord = fetchChangeList(commitReference.getSha(), userDetails);
                        if(commitRecord == null){
                            return;
                        }
                    }

                    if (commitRecord == null || changeListSha == null) {
                        Log.e("Nextbit.DownloadHandler", "Failed to get either the data changelist or compute its sha.");
                    } else {

                        //commitRecord is obtained and stored already
                        boolean downloadedChangeList = downloadChangeListData(commitRecord, userDetails);
                        // If the first file cannot be downloaded, nothing is restored and the
                        // cursor stays, so the next pass asks again from the same cursor.
                        if(!downloadedChangeList) {
                            return;
                        }
                        ChangeListDao changeListDao = mDatabaseHelper.getChangeListDao();
                        // Counts restored change lists. It stays 0 or becomes 1, and its only use
                        // is to gate the cursor update at the end.
                        int numFilesToRestore = 0;
                        CommitState commitState = commitEnvelope.getState();
                        // For COMMITTED, SUCCESS counts the change as restored, and ALREADY_PARENT
                        // also counts it but deletes the downloaded blob. Any other result deletes
                        // the blob without counting, so the cursor does not move. A state that is
                        // neither COMMITTED nor IN_CONFLICT restores nothing and leaves the count
                        // at 0.
                        if(commitState == CommitState.COMMITTED) {
                            CommitResult commitResult = changeListDao.restoreChangeList(commitRecord, changeListSha);
                            switch (commitResult) {
                                case SUCCESS:
                                    ++numFilesToRestore;
                                    break;
                                case ALREADY_PARENT:
                                    ++ numFilesToRestore;
                                    deleteChangeListFile(commitRecord);
                                    break;
                                default:
                                    deleteChangeListFile(commitRecord);
                            }
                        } else if (commitState == CommitState.IN_CONFLICT){
                            // determine the changeListShas
                            List<String> conflictingShas = commitEnvelope.getConflictingShasList();
                            // The list starts with the envelope's own sha and record, followed by
                            // one pair per conflicting sha in reply order.
                            // createConflictChangeLists receives all of them.
                            List<Pair<String, CommitRecord>> changeListShaAndChangeListList = new ArrayList<>(conflictingShas.size());
                            changeListShaAndChangeListList.add(Pair.create(changeListSha, commitRecord));

                            // first change list that came from this device
                            String thisDeviceChangeListSha = null;
                            // newest change list that came from another device
                            String cloudChangeListSha = null;
                            // Each candidate from another device replaces the cloud choice only
                            // when its create time is larger than this running maximum. The
                            // baseline of 0 is replaced by the envelope record's time when that
                            // record is not from this device.
                            long cloudChangeMaxCreateTimeMs = 0;

                            if(isChangeFromThisDevice(commitRecord)) {
                                thisDeviceChangeListSha = changeListSha;
                            } else {
                                cloudChangeMaxCreateTimeMs = commitRecord.getMetadata().getCreateTimeMs();
                                cloudChangeListSha = changeListSha;
                            }
                            // Each conflicting record is fetched and downloaded before it is
                            // classified. Example: the envelope record is from another device at
                            // 100, A is from this device at 200, and B is from another device at
                            // 150. The envelope makes itself the cloud choice at 100, A becomes
                            // the device choice, and B replaces the cloud choice because 150 is
                            // greater than 100.
                            for(String shaHash : conflictingShas) {
                                CommitRecord resolvingChangeList = fetchChangeList(shaHash, userDetails);

                                // A single failed fetch or download abandons the whole conflict:
                                // no conflict change lists are created and the cursor does not
                                // move.
                                if(resolvingChangeList == null) {
                                    Log.e("Nextbit.DownloadHandler","Failed to get the change list for sha: " + shaHash);
                                    return;
                                }

                                String changelistHash = shaHash;
                                changeListShaAndChangeListList.add(Pair.create(changelistHash, resolvingChangeList));

                                boolean downloadedChangeListData = downloadChangeListData(resolvingChangeList, userDetails);
                                if(!downloadedChangeListData) {
                                    Log.e("Nextbit.DownloadHandler", "Failed to download the data for change list sha: " +
                                    shaHash);
                                    return;
                                }
                                if(thisDeviceChangeListSha == null && isChangeFromThisDevice(resolvingChangeList)) {
                                    thisDeviceChangeListSha = changelistHash;
                                } else {
                                    long resolvingChangeMaxCreateTimeMS = resolvingChangeList.getMetadata().getCreateTimeMs();
                                    if(resolvingChangeMaxCreateTimeMS > cloudChangeMaxCreateTimeMs) {
                                        cloudChangeMaxCreateTimeMs = resolvingChangeMaxCreateTimeMS;
                                        cloudChangeListSha = changelistHash;
                                    }
                                }
                            }
                            // check to resolve conflict automatically in case of first time sync.
                            String syncgroupPkg = mDatabaseHelper.getMetadataStore().getSyncGroupName(syncGroupId);
                            boolean isSyncGroupPendingBackupMode =
                                    mDatabaseHelper.getSyncGroupStore().isPendingBackupState(syncgroupPkg, BackupState.BACKUP_COMPLETED);

                            if(isSyncGroupPendingBackupMode) {
                                SharedPreferences prefs = context.getSharedPreferences("SyncPrefs", Context.MODE_PRIVATE);
                                // The FirstTimeSyncPref value in the SyncPrefs preferences
                                // defaults to "Cloud". "Device" picks the first this-device sha
                                // and "Cloud" picks the newest other-device sha, each only when
                                // such a candidate was found. Any other value, or a missing
                                // candidate, keeps the envelope's sha.
                                String autoResolvePref = prefs.getString("FirstTimeSyncPref", "Cloud");

                                if (autoResolvePref.equals("Device") && thisDeviceChangeListSha != null) {
                                    String msg = "Selecting auto resolving candidate - device: " + thisDeviceChangeListSha + " for syncgroup: " + syncgroupPkg;
                                    changeListSha = thisDeviceChangeListSha;
                                } else if (autoResolvePref.equals("Cloud") && cloudChangeListSha != null) {
                                    String msg = "Selecting auto resolving candidate - cloud: " + cloudChangeListSha + " for syncgroup: " + syncgroupPkg;
                                    changeListSha = cloudChangeListSha;
                                }
                            }
                            // changeListSha now holds the chosen candidate, always one of the
                            // collected shas. If creation fails, the blobs of every collected
                            // record are deleted, the envelope's own included.
                            boolean processCommitSuccess =changeListDao.createConflictChangeLists(syncGroupId, changeListShaAndChangeListList, changeListSha);
                            if(processCommitSuccess) {
                                numFilesToRestore++;
                            } else {
                                // delete all downloaded change list
                                for(Pair<String,CommitRecord>c : changeListShaAndChangeListList) {
                                    deleteChangeListFile(c.second);
                                }
                            }
                        }

                        // The cursor moves to the reply's last change list id only when the server
                        // reports more changes and one change was restored. When both hold, the
                        // next pass asks for changes after that id. When either is false, the
                        // stored cursor is left as it was.
                        boolean getMoreChangeRecords = getChangesResponse.hasMoreChanges();
                        if (getMoreChangeRecords && numFilesToRestore > 0) {
                            mDatabaseHelper.getMetadataStore().setSyncGroupCursor(getChangesResponse.getLastChangeListId(), syncGroupId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the record for shaHash, or null on any of these failures: a null or headerless
     * reply, a failed authorization check, an RpcException, a record whose computed hash differs
     * from the hash stated in the reply, or a resolution that is present but does not hash to
     * shaHash. Each failure is logged.
     */
    private CommitRecord fetchChangeList(String shaHash, UserDetails authTokenUserDetails) throws AppException {
        CommitRecord changeList = null;
        try {
            SyncRequest baseRequest = RequestFactory.createRequest(authTokenUserDetails, 2, context.getString(R.string.build_version));
            ChangeListResponse getChangeListResponse = serverEndpoint.getChangeList(baseRequest,
                    RequestFactory.createChangeListRequest(shaHash));
            if (getChangeListResponse == null) {
                Log.e("Nextbit.DownloadHandler", "RPC timed out or failed. RequestId: " + baseRequest.getRequestId());
            } else if (!getChangeListResponse.hasHeader()) {
                Log.e("Nextbit.DownloadHandler", "Missing response header. RequestId: " + baseRequest.getRequestId());
            } else {
                boolean isAuthorized = ResponseChecker.checkResponse(getChangeListResponse.getHeader(),
                        "Nextbit.DownloadHandler", "getChangeList()", mDataDeleter);
                if (isAuthorized) {
                    String inputHashCode = getChangeListResponse.getHash();
                    CommitRecord commitRecord = getChangeListResponse.getCommitRecord();
                    String computedHash = CommitHashes.hash(commitRecord);
                    if (!computedHash.equals(inputHashCode)) {
                        Log.e("Nextbit.DownloadHandler","Hashes mismatch in getChangeList - for changeListHash:"
                        + shaHash);
                    } else if(getChangeListResponse.hasResolution() && !shaHash.equals(CommitHashes.hash(
                            getChangeListResponse.getResolution()))) {
                        Log.e("Nextbit.DownloadHandler","Resolution hash mismatch in getChangeList : " + shaHash);
                    } else {
                        changeList = getChangeListResponse.getCommitRecord();
                    }
                }

            }
        } catch (RpcException ex) {
            Log.e("Nextbit.DownloadHandler", "Failed to fetch change list: " + shaHash);
        }


        return changeList;
    }

    /**
     * gets data files from the server.
     * sends a GetObject request for the first file operation unless its file already exists.
     * Writes the data stream to the file and validates the file hash.
     *
     * @param commitRecord         change list whose data is downloaded
     * @param authTokenUserDetails user details used for the request
     */
    private boolean downloadChangeListData(CommitRecord commitRecord, UserDetails authTokenUserDetails)
            throws AppException {

        // Sync pause is checked here and again just before the GetObject call, and either check
        // throws AppException out of the whole pass.
        if (mSyncManager.isPaused()) {
            throw new AppException();
        }

        boolean result;
        String commitRecordSha = CommitHashes.hash(commitRecord);
        // The lookup key is the hash of the record itself. Only a non-null, non-empty file sha
        // whose blob file exists counts as already downloaded.
        String pendingBackupChangeListSha = mDatabaseHelper.getChangeListDao().getFileSha256ForChangeListSha(commitRecordSha);
            // if we are downloading data for a change that was also pending backup then it is possible
            // a file already exists.  Skip downloading for these files.
        if(pendingBackupChangeListSha != null &&
                !pendingBackupChangeListSha.isEmpty() &&
                mDatabaseHelper.getBlobStore().getBlobFile(pendingBackupChangeListSha).exists()) {
            result = true;
        } else {
            // only the first file operation is downloaded
            FileOperation fileOperation = commitRecord.getOperations(0);
            // The target path doubles as the blob's sha256. It names the object to request, and
            // readObjectStream compares the stored blob's hash against it.
            String addOperationBlobSha256 = fileOperation.getTargetPath();

            ObjectRequest getObjectRequest = RequestFactory.createObjectRequest(addOperationBlobSha256);

            try {
                if (mSyncManager.isPaused()) {
                    throw new AppException("Sync cancelled.");
                }

                // With no network, the progress notification is refreshed and AppException is
                // thrown. Unlike an RpcException, this is not caught here, so it aborts the pass.
                if (!mNetworkMonitor.isConnected()) {
                    mNotificationIconManager.refreshProgress();
                    throw new AppException("Download cancelled, no network available");
                }

                SyncRequest baseRequest = RequestFactory.createRequest(authTokenUserDetails, 2,
                        context.getString(R.string.build_version));
                ObjectStream objectStream = serverEndpoint.getObject(baseRequest, getObjectRequest);
                ObjectResponse objectResponse = objectStream.getResponse();
                // A missing response, a missing header or a failed authorization check each report
                // false without reading the stream.
                if (objectResponse != null && objectResponse.hasHeader()) {
                    boolean isAuthorized = ResponseChecker.checkResponse(objectResponse.getHeader(),
                            "Nextbit.DownloadHandler", "downloadChangeListData()", mDataDeleter);

                    if (isAuthorized) {
                        result = readObjectStream(objectStream, fileOperation);
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } catch (RpcException e) {
                Log.e("Nextbit.DownloadHandler","SyncException in GetObject: " + e);
                result = false;
            }

            if (!result) {
                Log.e("Nextbit.DownloadHandler","Failed to read the data for fileSha: " + addOperationBlobSha256);
            }
        }
        return result;
    }

    /**
     * Writes the object stream into the blob store only when the account is unlocked.
     * putBlobFromStream returns the sha of what it stored, and the download counts only if that
     * sha equals the operation's target path. try-with-resources closes the stream on both success
     * and IOException.
     */
    private boolean readObjectStream(ObjectStream objectStream, FileOperation fileOperation) {

        boolean result;

        if (mSignInHandler.getAccountState() != AccountSyncState.ACCOUNT_UNLOCKED) {
            Log.e("Nextbit.DownloadHandler",
                    "We are trying to read an object before account is unlocked. " +
                    "Current state: " + mSignInHandler.getAccountState());

            result = false;
        } else {
            try (InputStream inputStream = objectStream.getStream()){
                String sha = mDatabaseHelper.getBlobStore().putBlobFromStream(inputStream);

                if (sha.equals(fileOperation.getTargetPath())) {
                    result = true;
                } else {
                    String error = "Error readFromGetResponseStream file hash mismatch expected: %s, got: %s";
                    error = String.format(error, fileOperation.getTargetPath(), sha);
                    Log.e("Nextbit.DownloadHandler",error);
                    result = false;
                }
            } catch (IOException ex) {
                Log.e("Nextbit.DownloadHandler", String.format("Problem downloading file with sha %s",
                        fileOperation.getTargetPath()), ex);
                result = false;
            }
        }

        return result;
    }


    /**
     * Deletes only the first file operation's file, the only one that downloadChangeListData
     * fetches.
     */
    private void deleteChangeListFile(CommitRecord commitRecord) {

        FileOperation fileOperation = commitRecord.getOperations(0);
        mDatabaseHelper.getBlobStore().deleteBlob(fileOperation.getTargetPath());
    }

    /**
     * Compares the stored client id with the record's client device id. getClientId must not
     * return null, because equals is called on it.
     */
    private boolean isChangeFromThisDevice(CommitRecord commitRecord) {
        return mUserDetailsStore.getClientId().equals(commitRecord.getMetadata().getClientDeviceId());
    }

}
