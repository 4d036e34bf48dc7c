/*
 * Declares the server calls as methods that each take the base SyncRequest first and usually one
 * call-specific message, then return the typed reply or throw RpcException. send and
 * registerDevice are overloaded, so the message type that is passed picks the call. Stream
 * parameters carry upload bodies, and getObject returns the download body inside an ObjectStream.
 */
package com.bratano.rpc;

import com.bratano.AppSupportRulesRequest;
import com.bratano.AppSupportRulesResponse;
import com.bratano.ChangeListRequest;
import com.bratano.ChangeListResponse;
import com.bratano.CommitRequest;
import com.bratano.CommitResponse;
import com.bratano.CreateRequest;
import com.bratano.CreateResponse;
import com.bratano.DeviceInfo;
import com.bratano.DeviceList;
import com.bratano.DownloadRequest;
import com.bratano.DownloadResponse;
import com.bratano.GetChangesRequest;
import com.bratano.GetChangesResponse;
import com.bratano.GetRecordsByKeyRequest;
import com.bratano.GetRecordsByKeyResponse;
import com.bratano.IconRequest;
import com.bratano.IconResponse;
import com.bratano.ObjectRequest;
import com.bratano.PreflightCheckRequest;
import com.bratano.PreflightCheckResponse;
import com.bratano.PutObjectRequest;
import com.bratano.PutObjectResponse;
import com.bratano.PutRecordsRequest;
import com.bratano.PutRecordsResponse;
import com.bratano.RegisterRequest;
import com.bratano.RegisterResponse;
import com.bratano.RegisterUserRequest;
import com.bratano.RegisterUserResponse;
import com.bratano.RegistrationRequest;
import com.bratano.RegistrationResponse;
import com.bratano.ResolveRequest;
import com.bratano.ResolveResponse;
import com.bratano.SyncRequest;
import com.bratano.SyncResponse;

import java.io.InputStream;

/**
 * The sync server's calls. Every call carries the base SyncRequest (auth token, request id,
 * versions) built by RequestFactory.
 */
public interface ServerEndpoint {
    /** Unregisters the calling device. */
    SyncResponse send(SyncRequest request) throws RpcException;

    /** Registers sync groups for the given apps. */
    RegisterResponse send(SyncRequest request, RegisterRequest registerRequest) throws RpcException;

    /** Uploads an app icon; the stream holds the icon bytes. */
    IconResponse send(SyncRequest request, IconRequest iconRequest, InputStream icon) throws RpcException;

    /**
     * Sent before the user has an auth token, so the base request comes from
     * createAnonymousRequest and the message from createRegisterUserRequest.
     */
    RegisterUserResponse registerUser(SyncRequest request, RegisterUserRequest registerUserRequest) throws RpcException;

    PreflightCheckResponse preflightCheck(SyncRequest request, PreflightCheckRequest preflightCheckRequest) throws RpcException;

    /**
     * Sends only the base request; nothing narrows which devices come back.
     */
    DeviceList listDevice(SyncRequest request) throws RpcException;

    /**
     * Sends the DeviceInfo from createDeviceInfo; only the second parameter's type separates it
     * from the GCM overload below.
     */
    SyncResponse registerDevice(SyncRequest request, DeviceInfo deviceInfo) throws RpcException;

    /** Registers the device's GCM id. */
    RegistrationResponse registerDevice(SyncRequest request, RegistrationRequest registrationRequest) throws RpcException;

    DownloadResponse download(SyncRequest request, DownloadRequest downloadRequest) throws RpcException;

    AppSupportRulesResponse getAppSupportRules(SyncRequest request, AppSupportRulesRequest rulesRequest) throws RpcException;

    /**
     * The request comes from createGetChangesRequest.
     */
    GetChangesResponse getChanges(SyncRequest request, GetChangesRequest getChangesRequest) throws RpcException;

    /**
     * Fetches one change list by the sha set in createChangeListRequest.
     */
    ChangeListResponse getChangeList(SyncRequest request, ChangeListRequest changeListRequest) throws RpcException;

    /**
     * The request comes from createObjectRequest; unlike the other calls, the body is not parsed
     * into a message but returned as a stream.
     */
    ObjectStream getObject(SyncRequest request, ObjectRequest objectRequest) throws RpcException;

    /**
     * The request comes from toCreateRequest, which wraps one CommitRecord.
     */
    CreateResponse createChangeList(SyncRequest request, CreateRequest createRequest) throws RpcException;

    /** Uploads one object; the stream holds its bytes. */
    PutObjectResponse putObject(SyncRequest request, PutObjectRequest putObjectRequest, InputStream data) throws RpcException;

    /**
     * The request comes from toCommitRequest, which names the change list by its SHA-256.
     */
    CommitResponse commitChangeList(SyncRequest request, CommitRequest commitRequest) throws RpcException;

    ResolveResponse resolveChangeList(SyncRequest request, ResolveRequest resolveRequest) throws RpcException;

    PutRecordsResponse putRecords(SyncRequest request, PutRecordsRequest putRecordsRequest) throws RpcException;

    GetRecordsByKeyResponse getRecordsByKey(SyncRequest request, GetRecordsByKeyRequest getRecordsByKeyRequest) throws RpcException;
}
