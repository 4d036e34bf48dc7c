/*
 * Pushes pending change lists to the sync server. uploadChangeLists gathers COMMIT_STARTED and
 * COMMIT_PENDING rows, groups them by parent sync group and passes each to uploadChangeList. A
 * resolution change list is sent in a single resolve call; a regular one goes through create, then
 * putObjects for the blob hashes the server reports missing, then commitChangeList. An accepted
 * commit or resolve deletes the row, and a COMMITTED state stamps the package's synced time and
 * may move its pending initial backup to SYNC_COMPLETED. A paused SyncManager, or a lost network
 * during an object upload, aborts the run with AppException.
 */
package com.bratano.app.serversync;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.bratano.CommitRecord;
import com.bratano.CommitRequest;
import com.bratano.CommitResponse;
import com.bratano.CommitState;
import com.bratano.CreateResponse;
import com.bratano.PutObjectRequest;
import com.bratano.PutObjectResponse;
import com.bratano.ResolutionRecord;
import com.bratano.ResolveRequest;
import com.bratano.ResolveResponse;
import com.bratano.SyncRequest;
import com.bratano.UserDetails;
import com.bratano.app.R;
import com.bratano.app.data.BackupState;
import com.bratano.app.data.BlobStore;
import com.bratano.app.data.ChangeListDao;
import com.bratano.app.data.Changelist;
import com.bratano.app.data.ChangelistStatus;
import com.bratano.app.data.ChangelistType;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.SyncGroupState;
import com.bratano.app.data.SyncGroupStore;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.NotificationIconManager;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Pushes local changes to the server.
 */
public class UploaderHandler {
  /**
   * Used only to read the build version string that goes into each request header.
   */
  private final Context context;
  /**
   * Server endpoint taken from the config; every create, commit, resolve and put call goes through
   * it.
   */
  private final ServerEndpoint syncApi;

  /**
   * These stay null until the object graph injects them at the start of the constructor.
   */
  @Inject DataDeleter mDataDeleter;
  @Inject DatabaseHelper mDatabaseHelper;
  @Inject MetricsTracker mMetricsTracker;
  @Inject NetworkMonitor mNetworkMonitor;
  @Inject NotificationIconManager mNotificationIconManager;
  @Inject PackageCharacteristicsEvaluator mPackageCharacEval;
  @Inject SyncManager mSyncManager;
  @Inject UserDetailsStore mUserDetailsStore;

  UploaderHandler(SyncClientConfig config) {
    // The application context must be a DeathstarApplication, or this cast throws; injection
    // happens before the other fields are set.
    DeathstarApplication app = (DeathstarApplication) config.getContext().getApplicationContext();
    app.getObjectGraph().inject(this);
    context = config.getContext();
    this.syncApi = config.getClient();
  }

  /**
   * Scans all the pending backup table to upload ChangeList
   */
  public boolean uploadChangeLists() throws AppException {
    // A pause throws instead of returning false, so the caller can tell a pause from a failed
    // upload; no rows are read in that case.
    if (mSyncManager.isPaused()) {
        throw new AppException();
    }
    boolean status = true;
    ChangeListDao changeListDao = mDatabaseHelper.getChangeListDao();
    // Read from the db
    List commitStartedChangeLists = changeListDao.getCommitStartedChangeLists();
    List commitPendingChangeLists = changeListDao.getCommitPendingChangeLists();
    // Started rows come before pending ones, and each group's list keeps that order, so within a
    // group unfinished commits are retried first.
    commitStartedChangeLists.addAll(commitPendingChangeLists);
    List<Changelist> combinedList = commitStartedChangeLists;

    String logMsg = "Number of change lists to upload: " + combinedList.size();

    Map<Long, List<Changelist>> sgChangeListMap = new HashMap<Long, List<Changelist>>();
    List<Changelist> changelistArrayList;
    // Group the change lists by sync group
    for(Changelist changeListRow : combinedList) {
      Long syncGroupId = changeListRow.parentId;
      changelistArrayList = sgChangeListMap.get(syncGroupId);
      if (changelistArrayList == null) {
        changelistArrayList = new ArrayList<Changelist>();
        sgChangeListMap.put(syncGroupId, changelistArrayList);
      }
      changelistArrayList.add(changeListRow);
    }
    // Groups run in HashMap order, which is unspecified. Example: rows A in group 1, B in group 2
    // and C in group 1 give {1: [A, C], 2: [B]}; if A fails, C is skipped but B is still tried,
    // and the result is false.
    for (Long syncGroupId: sgChangeListMap.keySet()) {
      for (Changelist changelist : sgChangeListMap.get(syncGroupId)) {
        boolean res = uploadChangeList(changelist);
        // The result stays true only if every attempted change list returned true; skipped rows
        // count as true.
        status &= res;
        if(!res) {
          Log.e("Acme.UploadHandler", "Upload failed for change list with sha: "
            + changelist.commitToken + " syncGroupId: " + syncGroupId);
          // Leaves only this group's loop; the group's later change lists are left in the table
          // untouched.
          break;
        }
      }
    }
    return status;
  }

  /**
   * Returns true when the row was uploaded and also when it was skipped, that is when the package
   * isn't in a sync group, isn't syncable or isn't REGISTERED, or a pending row can't be marked
   * started. False means a missing auth token, a rejected or missing response, a hash mismatch, a
   * failed object upload, a failed commit or an RpcException from create or resolve. AppException
   * from a pause or a lost network propagates to the caller.
   */
  private boolean uploadChangeList(Changelist changeListRow) throws AppException {
    UserDetails authtoken = mUserDetailsStore.getAuthToken();

    // A missing token is reported as an ordinary failure, before the pause check runs.
    if (authtoken == null) {
      Log.e("Acme.UploadHandler", "Missing authToken in uploadChangeList()");
      return false;
    }

    if (mSyncManager.isPaused()) {
        throw new AppException();
    }

    SyncGroupStore db = mDatabaseHelper.getSyncGroupStore();

    // All three checks must pass; otherwise the row is left untouched and the method returns true.
    if (mPackageCharacEval.isInSyncGroup(changeListRow.name) &&
        mPackageCharacEval.isSyncable(changeListRow.name) &&
        db.getSyncGroupState(changeListRow.name) == SyncGroupState.REGISTERED) {

      String logMsg = null;
      CommitRecord changeList = null;
      ResolutionRecord resolutionChangeList = null;

      ChangeListDao changeListDao = mDatabaseHelper.getChangeListDao();

      if (changeListRow.status == ChangelistStatus.COMMIT_PENDING) {
        // A pending change list is skipped unless it can be marked as started
        if(!changeListDao.markCommitStarted(changeListRow.id)) {
          // Returning true keeps the caller's loop going, because this row is not counted as a
          // failure.
          return true;
        }
      }
      // Create and commit workflow
      boolean isPendingBackupCompleted = db.isPendingBackupState(changeListRow.name, BackupState.BACKUP_COMPLETED);
      try {
        // This header is reused for the create or resolve call; commitChangeList and putObjects
        // build their own.
        SyncRequest syncRequest = RequestFactory.createRequest
            (authtoken, 2, context.getString(R.string.build_version));

        // Check changelist type. If it's regular changelist, proceed. If it's resolution changelist it needs
        // to be handled a bit differently.
        if (changeListRow.type == ChangelistType.RESOLUTION_CHANGELIST) {
          resolutionChangeList = changeListDao.getResolutionChangeList(changeListRow.id);
          ResolveRequest resolveRequest = ResolveRequest.newBuilder().setResolutionChangeList(resolutionChangeList).build();
          // Resolution change lists skip create and putObjects, because the whole resolution
          // record goes in this one call.
          ResolveResponse resolveResponse = syncApi.resolveChangeList(syncRequest, resolveRequest);

          logMsg = "ResolveChangeList with sha: " + changeListRow.commitToken;

          // Check the response header.
          if (!ResponseChecker.checkResponse(resolveResponse.getHeader(), "Acme.UploadHandler", logMsg, mDataDeleter)) {
            // A rejected header returns before the delete, so the row stays in the table.
            return false;
          }
          // Deleted once the header is accepted, whatever the state, so an IN_CONFLICT result also
          // removes the row.
          changeListDao.deleteChangeList(changeListRow.id);

          // A resolution still in conflict is tracked; a committed one updates the package state.
          CommitState resolveState = resolveResponse.getState();
          // States other than IN_CONFLICT and COMMITTED only delete the row, with no metric and no
          // timestamp.
          if (resolveState == CommitState.IN_CONFLICT) {
            // Track this conflict.
            mMetricsTracker.trackConflictOnResolve(changeListRow.name);
          } else if (resolveState == CommitState.COMMITTED){
            // track package's change-state timestamp
            db.setCloudifiedOrSyncedTimestamp(changeListRow.name);
            if (isPendingBackupCompleted)
              db.setPendingInitialBackupState(changeListRow.name, BackupState.SYNC_COMPLETED);
          }
        } else { // By default assume it's a regular Changelist
          changeList =  changeListDao.getChangeList(changeListRow.id);

          CreateResponse createResponse = syncApi.createChangeList(syncRequest,
              RequestFactory.toCreateRequest(changeList));
          if (createResponse == null || !createResponse.hasHeader()) {
            // A null or headerless response fails without touching the row.
            return false;
          }
          // The server's hash must equal the stored commit token, since commitChangeList later
          // commits by that token; a mismatch stops before any object is sent.
          if (!createResponse.getSha256().equals(changeListRow.commitToken)) {
            Log.e("Acme.UploadHandler",
                "Error Create Change List response hashes mismatch.");
            return false;
          }
          // Check the response header.
          logMsg = "Create Change list for syncGroupId: "
              + changeListRow.parentId + " CLSha256: " + createResponse.getSha256();
          if (!ResponseChecker.checkResponse(createResponse.getHeader(),
              "Acme.UploadHandler", logMsg, mDataDeleter)) {
            return false;
          }
          //put objects
          boolean result = putObjects(createResponse.getMissingHashesList(), authtoken,
              changeListRow.parentId);
          // Only the hashes the server lacks are uploaded; an empty list makes putObjects return
          // true at once, and the commit follows.
          if (result) {
            Pair<Boolean, CommitState> res = commitChangeList(changeListRow);
            if (res.first) {
              logMsg = "Commit Change List: " + "success" + " for sha: "
                  + changeListRow.commitToken;
              // IN_CONFLICT and UNKNOWN_STATE results still return true but leave the timestamp
              // and backup state unchanged.
              if (res.second == CommitState.COMMITTED) {
                db.setCloudifiedOrSyncedTimestamp(changeListRow.name);
                if (isPendingBackupCompleted)
                  db.setPendingInitialBackupState(changeListRow.name, BackupState.SYNC_COMPLETED);
              }
            } else {
              return false;
            }
          } else {
            return false;
          }
        }
      }
      catch (RpcException sye) {
        // Only create and resolve can throw RpcException here; putObjects and commitChangeList
        // catch their own and return false instead.
        Log.e("Acme.UploadHandler",
            "Sync Exception occurred for change list row: " + changeListRow, sye);
        return false;
      }
    }
    return true;
  }

  /**
   * Commits an already created change list by its commit token. first is false when there is no
   * auth token, the RPC throws or the response header is rejected. An unsuccessful response still
   * yields true with UNKNOWN_STATE and keeps the row.
   */
  private Pair<Boolean, CommitState> commitChangeList(Changelist changeListRow) throws AppException {
    // The token is read again rather than passed in, so a token cleared between create and commit
    // fails the commit.
    UserDetails authtoken = mUserDetailsStore.getAuthToken();
    if (authtoken == null) {
      Log.e("Acme.UploadHandler", "Missing authToken in uploadChangeList()");
      return new Pair<Boolean, CommitState>(false, CommitState.UNKNOWN_STATE);
    }

    CommitRequest commitRequest = RequestFactory.toCommitRequest(changeListRow.commitToken);
    CommitResponse commitResponse = null;

    try {
      SyncRequest syncRequest = RequestFactory.createRequest
          (authtoken, 2, context.getString(R.string.build_version));
      commitResponse = syncApi.commitChangeList(syncRequest, commitRequest);
    } catch (RpcException sye) {
      Log.e("Acme.UploadHandler", "Sync Exception in commit Change List " + sye);
      return new Pair<Boolean, CommitState>(false, CommitState.UNKNOWN_STATE);
    }

    if (commitResponse == null || !commitResponse.hasHeader()) {
      return new  Pair<Boolean, CommitState>(true, CommitState.UNKNOWN_STATE);
    }

    String logMsg = "commitChangeList() for syncGroupId=" + changeListRow.parentId;

    if (!ResponseChecker.checkResponse(commitResponse.getHeader(), "Acme.UploadHandler", logMsg, mDataDeleter)) {
      return new Pair<Boolean, CommitState>(false, CommitState.UNKNOWN_STATE);
    }

    // Delete the change list from our table as successful.
    mDatabaseHelper.getChangeListDao().deleteChangeList(changeListRow.id);

    // Without a state field the commit still counts, but uploadChangeList won't stamp the package,
    // because the state isn't COMMITTED.
    if (commitResponse.hasState()) {
      CommitState commitState = commitResponse.getState();

      // Record the conflict.
      if (commitState == CommitState.IN_CONFLICT) {
        mMetricsTracker.trackConflictOnCommit(changeListRow.name);
      }

      return new Pair<Boolean, CommitState>(true, commitState);
    }
    return new Pair<Boolean, CommitState>(true, CommitState.UNKNOWN_STATE);
  }

  // takes in list of sha256 from the createChangeList response
  private boolean putObjects(List<String> hashes, UserDetails authToken, long syncGroupId)
      throws AppException {

    BlobStore blobStore = mDatabaseHelper.getBlobStore();
    for(String hash: hashes) {
      String logMsg = "About to call putObject for hash: " + hash;
      // Each missing hash maps to a local blob file; if it can't be opened, the
      // FileNotFoundException is caught below and the upload stops with false.
      File chunkFile = blobStore.getBlobFile(hash);
      try (InputStream chunkInputStream =
          new BufferedInputStream(new FileInputStream(chunkFile))) {
        // chunkInputStream gets closed at the end of the block implicitly

        PutObjectRequest putObjectRequest = PutObjectRequest.newBuilder()
            .setHash(hash)
            .setSize(chunkFile.length())
            .build();

        //check network connection before initiating upload process
        if (!mNetworkMonitor.isConnected()) {
          // Progress is refreshed before the throw. The AppException isn't caught below, so it
          // ends the whole uploadChangeLists run, and try-with-resources still closes the stream.
          mNotificationIconManager.refreshProgress();
          throw new AppException("Upload cancelled, no available network");
        }

        // Pause is checked per object, so a long hash list stops between objects, not in the
        // middle of one.
        if (mSyncManager.isPaused()) {
          throw new AppException();
        }

        // The declared size comes from the file length, and the body is streamed from the open
        // file.
        PutObjectResponse putObjectResponse = syncApi.putObject(RequestFactory.createRequest
            (authToken, 2, context.getString(R.string.build_version)),
            putObjectRequest, chunkInputStream);

        // Only a successful response has its header checked
        if (putObjectResponse != null && putObjectResponse.hasHeader()) {
          logMsg = "putObjects() for syncGroupId=" + syncGroupId + ", filename="
              + chunkFile.getName();

          if (!ResponseChecker.checkResponse(putObjectResponse.getHeader(), "Acme.UploadHandler",
              logMsg, mDataDeleter)) {
            return false;
          }
          logMsg = "Success in put object: " + chunkFile.getName() + " size: (in bytes) "
              + chunkFile.length();
        }
      } catch (IOException | RpcException e) {
        // An I/O or RPC failure on any object fails the whole change list, and the commit is never
        // attempted.
        Log.e("Acme.UploadHandler", "Exception while trying to put object with hash: " + hash, e);
        return false;
      }
    }
    String logMsg = " Successfully uploaded : " + hashes.size() + " files";
    return true;
  }
}
