// Stand-in for the app's sync server (https://api.sync.example), which can't be had here.
package com.bratano.standin;

import com.bratano.AppInfo;
import com.bratano.AppRecord;
import com.bratano.AppSupportRule;
import com.bratano.AppSupportRuleInfo;
import com.bratano.AppSupportRulesRequest;
import com.bratano.AppSupportRulesResponse;
import com.bratano.ChangeListRequest;
import com.bratano.ChangeListResponse;
import com.bratano.CommitEnvelope;
import com.bratano.CommitRecord;
import com.bratano.CommitReference;
import com.bratano.CommitRequest;
import com.bratano.CommitResponse;
import com.bratano.CommitState;
import com.bratano.CreateRequest;
import com.bratano.CreateResponse;
import com.bratano.DeviceInfo;
import com.bratano.DeviceList;
import com.bratano.DownloadRequest;
import com.bratano.DownloadResponse;
import com.bratano.FileOperation;
import com.bratano.GetChangesRequest;
import com.bratano.GetChangesResponse;
import com.bratano.GetRecordsByKeyRequest;
import com.bratano.GetRecordsByKeyResponse;
import com.bratano.IconRequest;
import com.bratano.IconResponse;
import com.bratano.KeyValueRequest;
import com.bratano.KvDataHeader;
import com.bratano.KvDataList;
import com.bratano.KvItem;
import com.bratano.KvNamespace;
import com.bratano.ObjectRequest;
import com.bratano.ObjectResponse;
import com.bratano.PackageRule;
import com.bratano.PreflightCheckResponse;
import com.bratano.PreflightResult;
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
import com.bratano.ResolutionRecord;
import com.bratano.ResolveRequest;
import com.bratano.ResolveResponse;
import com.bratano.ResponseHeader;
import com.bratano.ResultCode;
import com.bratano.SyncCommand;
import com.bratano.SyncGroupIdentifier;
import com.bratano.SyncGroupInfo;
import com.bratano.SyncGroupResult;
import com.bratano.SyncRequest;
import com.bratano.SyncResponse;
import com.bratano.SyncStatus;
import com.bratano.UserDetails;
import com.bratano.util.DigestUtils;
import com.bratano.util.StreamUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on loopback that speaks the wire format of
 * com.bratano.rpc.http.HttpServerEndpoint (POST /v1/&lt;call&gt;, delimited SyncRequest and request,
 * raw upload bytes after them) and keeps its state in memory: users and their tokens, devices,
 * sync groups per (user, package) with their change lists, blobs, and key-value namespaces with
 * a version each. A request without a known token gets NOT_AUTHORIZED. Change lists are named by
 * the sha256 of their serialized record, as com.bratano.rpc.hash.CommitHashes names them.
 * What the real server decides on its own, a test sets: which packages it does not support
 * (setUnsupported), a response code it orders the clients with (order), expired tokens
 * (expireSessions).
 */
public class SyncServer {
    /** Stored as the app's installer package (the client reads AppInfo.app_version that way). */
    private static final String INSTALLER = "com.android.vending";

    private static class User {
        final String id;
        final Map<String, DeviceInfo> devices = new LinkedHashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
        final Map<KvNamespace, Map<ByteString, ByteString>> kv = new HashMap<>();
        final Map<KvNamespace, Integer> kvVersions = new HashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    private static class Session {
        final User user;
        String deviceId;
        String gcmRegId;
        /** The packages of the last registered batch, in order: the client uploads their icons so. */
        final List<String> iconQueue = new ArrayList<>();

        Session(User user) {
            this.user = user;
        }
    }

    private static class Group {
        final long id;
        final String packageName;
        String head;
        String iconSha;
        final List<Change> changes = new ArrayList<>();

        Group(long id, String packageName) {
            this.id = id;
            this.packageName = packageName;
        }
    }

    private static class Change {
        long id;
        String sha;
        CommitState state;
        List<String> conflictingShas = new ArrayList<>();
        /** Settled by a later resolution, which stands for it from then on. */
        boolean resolved;
    }

    private final Map<String, User> usersByAccount = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Map<String, byte[]> records = new HashMap<>();
    private final Set<String> resolutions = new HashSet<>();
    private final Set<String> unsupportedPackages = new HashSet<>();
    /** A command the next authenticated call answers with, instead of doing the call. */
    private SyncCommand ordered;
    private long nextGroupId = 1;
    private long nextChangeId = 1;
    private HttpServer http;

    /** Starts on a free loopback port; returns the base URL to give the app. */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/v1/", this::handle);
        // One thread per exchange, so that a client which stops sending holds up no other.
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "SyncServer");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Not under the server's lock: stopping waits for the exchanges, which take that lock. */
    public void stop() {
        HttpServer server;
        synchronized (this) {
            server = http;
            http = null;
        }
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdown();
        }
    }

    /** The server's app support policy: a package named here is not supported. */
    public synchronized void setUnsupported(String packageName) {
        unsupportedPackages.add(packageName);
    }

    /**
     * Orders the clients to act: the next authenticated call is answered with this response code
     * (e.g. DROP_SYNC_META, SOFT_LOGOUT, FORCE_LOGOUT) and not carried out.
     */
    public synchronized void order(SyncCommand code) {
        ordered = code;
    }

    /** Forgets every issued token, as when sessions expire: calls made with one are NOT_AUTHORIZED. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/v1/".length());
        try (InputStream in = new ByteArrayInputStream(StreamUtils.readAll(exchange.getRequestBody()))) {
            SyncRequest request = SyncRequest.parseDelimitedFrom(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int status;
            synchronized (this) {
                status = dispatch(call, request, in, out);
            }
            exchange.sendResponseHeaders(status, status == 200 ? out.size() : -1);
            if (status == 200) {
                try (OutputStream body = exchange.getResponseBody()) {
                    out.writeTo(body);
                }
            }
        } catch (RuntimeException | IOException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private int dispatch(String call, SyncRequest request, InputStream in, OutputStream out)
            throws IOException {
        if (call.equals("registerUser")) {
            reply(registerUser(request, RegisterUserRequest.parseDelimitedFrom(in)), request, out);
            return 200;
        }
        Session session = request.hasAuth() ? sessions.get(request.getAuth().getToken()) : null;
        Message.Builder response = emptyResponse(call);
        if (response == null) {
            return 404;
        }
        if (session == null || ordered != null) {
            setHeader(response, session == null ? SyncCommand.NOT_AUTHORIZED : ordered, request,
                    session == null ? "unknown token" : "ordered by the server");
            if (session != null) {
                ordered = null;
            }
            if (call.equals("getObject")) {
                response.build().writeDelimitedTo(out);
            } else {
                response.build().writeTo(out);
            }
            return 200;
        }
        User user = session.user;
        switch (call) {
            case "preflightCheck":
                reply(PreflightCheckResponse.newBuilder().setResult(PreflightResult.getDefaultInstance()), request, out);
                return 200;
            case "registerDevice":
                reply(registerDevice(session, DeviceInfo.parseDelimitedFrom(in)), request, out);
                return 200;
            case "listDevice":
                reply(DeviceList.newBuilder().addAllDeviceInfo(user.devices.values()), request, out);
                return 200;
            case "unregisterDevice":
                if (session.deviceId != null) {
                    user.devices.remove(session.deviceId);
                    session.deviceId = null;
                }
                reply(SyncResponse.newBuilder().setResult(SyncStatus.newBuilder().setCode(ResultCode.SUCCESS)), request, out);
                return 200;
            case "registerGcm":
                session.gcmRegId = RegistrationRequest.parseDelimitedFrom(in).getGcmRegId();
                reply(RegistrationResponse.newBuilder(), request, out);
                return 200;
            case "registerSyncGroups":
                reply(registerSyncGroups(session, RegisterRequest.parseDelimitedFrom(in)), request, out);
                return 200;
            case "uploadIcon":
                return uploadIcon(session, request, IconRequest.parseDelimitedFrom(in), in, out);
            case "download":
                reply(download(user, DownloadRequest.parseDelimitedFrom(in)), request, out);
                return 200;
            case "getAppSupportRules":
                reply(appSupportRules(user, AppSupportRulesRequest.parseDelimitedFrom(in)), request, out);
                return 200;
            case "getChanges":
                reply(getChanges(user, GetChangesRequest.parseDelimitedFrom(in)), request, out);
                return 200;
            case "getChangeList":
                return getChangeList(ChangeListRequest.parseDelimitedFrom(in), request, out);
            case "getObject":
                return getObject(ObjectRequest.parseDelimitedFrom(in), request, out);
            case "createChangeList":
                reply(createChangeList(CreateRequest.parseDelimitedFrom(in)), request, out);
                return 200;
            case "putObject":
                return putObject(PutObjectRequest.parseDelimitedFrom(in), in, request, out);
            case "commitChangeList":
                return commit(user, CommitRequest.parseDelimitedFrom(in), request, out);
            case "resolveChangeList":
                return resolve(user, ResolveRequest.parseDelimitedFrom(in), request, out);
            case "putRecords":
                reply(putRecords(user, PutRecordsRequest.parseDelimitedFrom(in)), request, out);
                return 200;
            case "getRecordsByKey":
                reply(getRecordsByKey(user, GetRecordsByKeyRequest.parseDelimitedFrom(in)), request, out);
                return 200;
            default:
                return 404;
        }
    }

    private RegisterUserResponse.Builder registerUser(SyncRequest request, RegisterUserRequest register) {
        String account = register.getAuthType().getNumber() + ":" + register.getAccountName();
        User user = usersByAccount.get(account);
        if (user == null) {
            user = new User(UUID.randomUUID().toString());
            usersByAccount.put(account, user);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(user));
        return RegisterUserResponse.newBuilder()
                .setAuthToken(UserDetails.newBuilder().setUserId(user.id).setToken(token))
                .setUserId(user.id);
    }

    private SyncResponse.Builder registerDevice(Session session, DeviceInfo device) {
        session.deviceId = device.getAbstractDeviceId();
        session.user.devices.put(device.getAbstractDeviceId(), device);
        return SyncResponse.newBuilder().setResult(SyncStatus.newBuilder().setCode(ResultCode.SUCCESS));
    }

    private RegisterResponse.Builder registerSyncGroups(Session session, RegisterRequest register) {
        RegisterResponse.Builder response = RegisterResponse.newBuilder();
        session.iconQueue.clear();
        for (AppRecord app : register.getAppsList()) {
            Group group = group(session.user, app.getPackageKey().getPackageName());
            boolean hasIcon = group.iconSha != null;
            if (!hasIcon) {
                session.iconQueue.add(group.packageName);
            }
            // The client skips the icon upload when icon_requested is set and server_icon is not
            // (RegistrationHandler.handleRegisterResponse): so it is set when the icon is here.
            response.addResults(SyncGroupResult.newBuilder()
                    .setSyncGroup(app.getPackageKey())
                    .setCommand(SyncCommand.SUCCESS)
                    .setSyncId(group.id)
                    .setInfo(SyncGroupInfo.newBuilder()
                            // Read as "can sync through simple package registration": the
                            // client whitelists the group (SyncGroupMetadataStore.registerSyncGroup).
                            .setCloudified(!unsupportedPackages.contains(group.packageName))
                            .setGroupKey(group.packageName)
                            .setSyncGroupId(Long.toString(group.id)))
                    .setIconRequested(hasIcon));
        }
        return response;
    }

    private Group group(User user, String packageName) {
        Group group = user.groups.get(packageName);
        if (group == null) {
            group = new Group(nextGroupId++, packageName);
            user.groups.put(packageName, group);
        }
        return group;
    }

    private Group groupById(User user, long id) {
        for (Group group : user.groups.values()) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    private static Change change(Group group, String sha) {
        for (Change change : group.changes) {
            if (change.sha.equals(sha)) {
                return change;
            }
        }
        return null;
    }

    private int uploadIcon(Session session, SyncRequest request, IconRequest icon, InputStream in, OutputStream out)
            throws IOException {
        byte[] bytes = StreamUtils.readAll(in);
        String sha = DigestUtils.sha256Hex(bytes);
        if (!sha.equals(icon.getName())) {
            return 400;
        }
        blobs.put(sha, bytes);
        if (!session.iconQueue.isEmpty()) {
            session.user.groups.get(session.iconQueue.remove(0)).iconSha = sha;
        }
        reply(IconResponse.newBuilder(), request, out);
        return 200;
    }

    private DownloadResponse.Builder download(User user, DownloadRequest download) {
        DownloadResponse.Builder response = DownloadResponse.newBuilder();
        // The groups the client asked about that still exist: it deletes its registered groups
        // that are missing here, and looks each listed one up locally (so none it lacks).
        for (SyncGroupIdentifier asked : download.getSyncGroupIdsList()) {
            if (groupById(user, asked.getId()) != null) {
                response.addSyncGroupIds(asked.getId());
            }
        }
        Set<String> known = new HashSet<>();
        for (AppRecord app : download.getAppRecordsList()) {
            known.add(app.getPackageKey().getPackageName());
        }
        for (Group group : user.groups.values()) {
            if (!known.contains(group.packageName)) {
                AppInfo.Builder info = AppInfo.newBuilder().setPackageName(group.packageName)
                        .setLabel(group.packageName).setAppVersion(INSTALLER);
                if (group.iconSha != null) {
                    info.setIconSha(group.iconSha);
                }
                response.addAppInfos(info);
            }
        }
        for (KeyValueRequest kvRequest : download.getKeyValueRequestsList()) {
            String version = Integer.toString(kvVersion(user, kvRequest.getNamespace()));
            if (!version.equals(kvRequest.getEtag())) {
                response.addKeyValueRecords(kvList(user, kvRequest.getNamespace(), null));
            }
        }
        return response;
    }

    private AppSupportRulesResponse.Builder appSupportRules(User user, AppSupportRulesRequest rulesRequest) {
        AppSupportRulesResponse.Builder response = AppSupportRulesResponse.newBuilder();
        for (PackageRule rule : rulesRequest.getPackageRuleList()) {
            String name = rule.getPackageKey().getPackageName();
            Group group = user.groups.get(name);
            response.addRules(AppSupportRule.newBuilder().setPackageName(name)
                    .setRuleInfo(AppSupportRuleInfo.newBuilder()
                            .setSupported(!unsupportedPackages.contains(name))
                            .setSupportFlags(unsupportedPackages.size())
                            .setSyncGroupId(group == null ? 0 : group.id)));
        }
        return response;
    }

    private GetChangesResponse.Builder getChanges(User user, GetChangesRequest changesRequest) throws IOException {
        GetChangesResponse.Builder response = GetChangesResponse.newBuilder()
                .setLastChangeListId(changesRequest.getLastChangeListId());
        Group group = groupById(user, changesRequest.getSyncGroupId());
        if (group == null) {
            return response;
        }
        // One change per reply (the client rejects more): the next one after the client's cursor
        // that no resolution has settled, else the head again, which the client finds already
        // applied (ChangeListDao.restoreChangeList: ALREADY_PARENT). A group without any commit
        // has neither, and the reply carries no change.
        List<Change> newer = new ArrayList<>();
        Change head = null;
        for (Change change : group.changes) {
            if (change.sha.equals(group.head)) {
                head = change;
            }
            if (change.id > changesRequest.getLastChangeListId() && !change.resolved) {
                newer.add(change);
            }
        }
        Change next = newer.isEmpty() ? head : newer.get(0);
        if (next == null) {
            return response;
        }
        CommitEnvelope.Builder envelope = CommitEnvelope.newBuilder().setState(next.state)
                .addAllConflictingShas(next.conflictingShas);
        if (changesRequest.getIncludeRecord() && !resolutions.contains(next.sha)) {
            envelope.setCommitRecord(CommitRecord.parseFrom(records.get(next.sha)));
        } else {
            envelope.setCommitReference(CommitReference.newBuilder().setSha(next.sha));
        }
        response.addChanges(envelope).setLastChangeListId(next.id);
        if (newer.size() > 1) {
            response.setMoreChanges(true);
        }
        return response;
    }

    private int getChangeList(ChangeListRequest changeListRequest, SyncRequest request, OutputStream out)
            throws IOException {
        byte[] bytes = records.get(changeListRequest.getSha());
        if (bytes == null) {
            return 404;
        }
        ChangeListResponse.Builder response = ChangeListResponse.newBuilder();
        if (resolutions.contains(changeListRequest.getSha())) {
            // A resolution comes with the record that won, which the hash then names.
            ResolutionRecord resolution = ResolutionRecord.parseFrom(bytes);
            response.setResolution(resolution);
            bytes = records.get(resolution.getWinningChangeListSha());
        }
        response.setHash(DigestUtils.sha256Hex(bytes)).setCommitRecord(CommitRecord.parseFrom(bytes));
        reply(response, request, out);
        return 200;
    }

    private int getObject(ObjectRequest objectRequest, SyncRequest request, OutputStream out) throws IOException {
        byte[] blob = blobs.get(objectRequest.getSha256());
        if (blob == null) {
            return 404;
        }
        ObjectResponse.Builder response = ObjectResponse.newBuilder();
        setHeader(response, SyncCommand.SUCCESS, request, null);
        response.build().writeDelimitedTo(out);
        out.write(blob);
        return 200;
    }

    private CreateResponse.Builder createChangeList(CreateRequest create) {
        byte[] bytes = create.getCommitRecord().toByteArray();
        String sha = DigestUtils.sha256Hex(bytes);
        records.put(sha, bytes);
        CreateResponse.Builder response = CreateResponse.newBuilder().setSha256(sha);
        for (FileOperation operation : create.getCommitRecord().getOperationsList()) {
            if (!blobs.containsKey(operation.getTargetPath())) {
                response.addMissingHashes(operation.getTargetPath());
            }
        }
        return response;
    }

    private int putObject(PutObjectRequest put, InputStream in, SyncRequest request, OutputStream out)
            throws IOException {
        byte[] bytes = StreamUtils.readAll(in);
        if (bytes.length != put.getSize() || !DigestUtils.sha256Hex(bytes).equals(put.getHash())) {
            return 400;
        }
        blobs.put(put.getHash(), bytes);
        reply(PutObjectResponse.newBuilder(), request, out);
        return 200;
    }

    private int commit(User user, CommitRequest commitRequest, SyncRequest request, OutputStream out)
            throws IOException {
        byte[] bytes = records.get(commitRequest.getSha256());
        if (bytes == null) {
            return 404;
        }
        CommitRecord record = CommitRecord.parseFrom(bytes);
        for (FileOperation operation : record.getOperationsList()) {
            if (!blobs.containsKey(operation.getTargetPath())) {
                return 409;
            }
        }
        Group group = groupById(user, record.getSyncGroupId());
        if (group == null) {
            return 404;
        }
        Change earlier = change(group, commitRequest.getSha256());
        if (earlier != null) {
            // A commit sent again (its answer was lost) gets the answer it got the first time.
            reply(CommitResponse.newBuilder().setState(earlier.state), request, out);
            return 200;
        }
        Change change = new Change();
        change.id = nextChangeId++;
        change.sha = commitRequest.getSha256();
        String parent = record.hasParentChangeListSha() ? record.getParentChangeListSha() : null;
        if (group.head == null || group.head.equals(parent)) {
            change.state = CommitState.COMMITTED;
            group.head = change.sha;
        } else {
            change.state = CommitState.IN_CONFLICT;
            change.conflictingShas.add(group.head);
        }
        group.changes.add(change);
        reply(CommitResponse.newBuilder().setState(change.state), request, out);
        return 200;
    }

    private int resolve(User user, ResolveRequest resolveRequest, SyncRequest request, OutputStream out)
            throws IOException {
        ResolutionRecord resolution = resolveRequest.getResolutionChangeList();
        Group group = groupById(user, resolution.getSyncGroupId());
        if (group == null || !records.containsKey(resolution.getWinningChangeListSha())) {
            return 404;
        }
        byte[] bytes = resolution.toByteArray();
        String sha = DigestUtils.sha256Hex(bytes);
        Change earlier = change(group, sha);
        List<String> settled = new ArrayList<>(resolution.getResolvedChangeListShasList());
        settled.add(resolution.getWinningChangeListSha());
        if (earlier == null && group.head != null && !settled.contains(group.head)) {
            // A change came in after the conflict that this resolution settles.
            reply(ResolveResponse.newBuilder().setState(CommitState.IN_CONFLICT), request, out);
            return 200;
        }
        if (earlier == null) {
            records.put(sha, bytes);
            resolutions.add(sha);
            Change change = new Change();
            change.id = nextChangeId++;
            change.sha = sha;
            change.state = CommitState.COMMITTED;
            for (Change resolved : group.changes) {
                resolved.resolved |= settled.contains(resolved.sha);
            }
            group.changes.add(change);
            // The resolution is the new head: the resolving client's next change names it as parent
            // (ChangeListDao.commitResolution).
            group.head = sha;
        }
        reply(ResolveResponse.newBuilder().setState(CommitState.COMMITTED), request, out);
        return 200;
    }

    private PutRecordsResponse.Builder putRecords(User user, PutRecordsRequest put) {
        Map<ByteString, ByteString> namespace = user.kv.computeIfAbsent(put.getNamespace(), n -> new LinkedHashMap<>());
        for (KvItem item : put.getRecordsList()) {
            namespace.put(item.getKey(), item.getValue());
        }
        user.kvVersions.put(put.getNamespace(), kvVersion(user, put.getNamespace()) + 1);
        return PutRecordsResponse.newBuilder();
    }

    private GetRecordsByKeyResponse.Builder getRecordsByKey(User user, GetRecordsByKeyRequest get) {
        List<ByteString> keys = new ArrayList<>();
        for (KvItem key : get.getKeysList()) {
            keys.add(key.getKey());
        }
        return GetRecordsByKeyResponse.newBuilder().addRecords(kvList(user, get.getNamespace(), keys));
    }

    private int kvVersion(User user, KvNamespace namespace) {
        Integer version = user.kvVersions.get(namespace);
        return version == null ? 0 : version;
    }

    /** The namespace's records (only the given keys, when keys is not null) at its current version. */
    private KvDataList kvList(User user, KvNamespace namespace, List<ByteString> keys) {
        KvDataList.Builder list = KvDataList.newBuilder().setHeader(KvDataHeader.newBuilder()
                .setNamespace(namespace).setCursor(Integer.toString(kvVersion(user, namespace))));
        Map<ByteString, ByteString> values = user.kv.get(namespace);
        if (values != null) {
            for (Map.Entry<ByteString, ByteString> entry : values.entrySet()) {
                if (keys == null || keys.contains(entry.getKey())) {
                    list.addRecords(KvItem.newBuilder().setKey(entry.getKey()).setValue(entry.getValue()));
                }
            }
        }
        return list.build();
    }

    /** An empty response of the call's type, or null for an unknown call. */
    private static Message.Builder emptyResponse(String call) {
        switch (call) {
            case "preflightCheck": return PreflightCheckResponse.newBuilder();
            case "registerDevice": case "unregisterDevice": return SyncResponse.newBuilder();
            case "listDevice": return DeviceList.newBuilder();
            case "registerGcm": return RegistrationResponse.newBuilder();
            case "registerSyncGroups": return RegisterResponse.newBuilder();
            case "uploadIcon": return IconResponse.newBuilder();
            case "download": return DownloadResponse.newBuilder();
            case "getAppSupportRules": return AppSupportRulesResponse.newBuilder();
            case "getChanges": return GetChangesResponse.newBuilder();
            case "getChangeList": return ChangeListResponse.newBuilder();
            case "getObject": return ObjectResponse.newBuilder();
            case "createChangeList": return CreateResponse.newBuilder();
            case "putObject": return PutObjectResponse.newBuilder();
            case "commitChangeList": return CommitResponse.newBuilder();
            case "resolveChangeList": return ResolveResponse.newBuilder();
            case "putRecords": return PutRecordsResponse.newBuilder();
            case "getRecordsByKey": return GetRecordsByKeyResponse.newBuilder();
            default: return null;
        }
    }

    private static void reply(Message.Builder response, SyncRequest request, OutputStream out) throws IOException {
        setHeader(response, SyncCommand.SUCCESS, request, null);
        response.build().writeTo(out);
    }

    /** Sets the response's ResponseHeader field, whatever the message calls it. */
    private static void setHeader(Message.Builder response, SyncCommand code, SyncRequest request, String message) {
        for (FieldDescriptor field : response.getDescriptorForType().getFields()) {
            if (field.getType() == FieldDescriptor.Type.MESSAGE
                    && field.getMessageType() == ResponseHeader.getDescriptor()) {
                ResponseHeader.Builder header = ResponseHeader.newBuilder().setResponseCode(code)
                        .setRequestId(request.getRequestId());
                if (message != null) {
                    header.setMessage(message);
                }
                response.setField(field, header.build());
            }
        }
    }
}
