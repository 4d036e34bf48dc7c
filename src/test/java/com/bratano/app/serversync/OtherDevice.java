/*
 * Plays a second phone of the same account against the sync server through HttpServerEndpoint. The
 * constructor registers a user with SignedInDevice.authToken() under CLIENT_ID and keeps the
 * returned auth details, which request() wraps for every later call. head walks the package's
 * change lists page by page to find the newest committed record, following resolutions to their
 * winner. blob and data fetch and decrypt the object that a record names, and commit does the
 * reverse: encrypt, upload, create and commit. The static entry and backup helpers read and write
 * zip full-backup streams whose entries sit under "apps/<package>/f/".
 */
package com.bratano.app.serversync;

import com.bratano.AppRecord;
import com.bratano.AuthType;
import com.bratano.AuthorInfo;
import com.bratano.ChangeListResponse;
import com.bratano.CommitEnvelope;
import com.bratano.CommitRecord;
import com.bratano.CommitState;
import com.bratano.ContentInfo;
import com.bratano.FileOperation;
import com.bratano.GetChangesResponse;
import com.bratano.OperationType;
import com.bratano.PackageKey;
import com.bratano.PutObjectRequest;
import com.bratano.RegisterRequest;
import com.bratano.SyncRequest;
import com.bratano.UserDetails;
import com.bratano.app.security.Crypto;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.hash.CommitHashes;
import com.bratano.rpc.http.HttpServerEndpoint;
import com.bratano.util.DigestUtils;
import com.bratano.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The user's other phone: it speaks to the sync server through the app's own RPC client, as the
 * app on that phone does, and encrypts with the user's data key (the same on every phone of the
 * account once unlocked with the passphrase; here the signed-in phone's Crypto holds it).
 */
public final class OtherDevice {
    public static final String CLIENT_ID = "other-phone";

    /**
     * Public so tests can call server methods that this class doesn't wrap.
     */
    public final HttpServerEndpoint endpoint;
    private final Crypto crypto;
    /**
     * Returned by registerUser and reused in every request.
     */
    private final UserDetails auth;

    public OtherDevice(String serverUrl, Crypto crypto) throws Exception {
        this.endpoint = new HttpServerEndpoint(serverUrl);
        this.crypto = crypto;
        // Registration goes out on an anonymous request, since no auth exists yet.
        this.auth = endpoint.registerUser(RequestFactory.createAnonymousRequest(2, "test"),
                RequestFactory.createRegisterUserRequest(SignedInDevice.authToken(), CLIENT_ID,
                        AuthType.GOOGLE_AUTH_V1, Collections.<String>emptyList())).getAuthToken();
    }

    /** Registers this phone in the user's device list, as the app does at sign-in. */
    public void registerDevice(String bluetoothAddress) throws Exception {
        // Fixed device details, except the Bluetooth address the caller gives.
        endpoint.registerDevice(request(), RequestFactory.createDeviceInfo("build", CLIENT_ID, "user", 23,
                "brand", "en_US", true, "Other phone", 3, DigestUtils.sha256Hex("other-serial".getBytes("UTF-8")),
                360, bluetoothAddress, "", 0x1000));
    }

    public SyncRequest request() {
        // Builds a fresh request from the stored auth on each call.
        return RequestFactory.createRequest(auth, 2, "test");
    }

    public long groupId(String packageName) throws Exception {
        RegisterRequest register = RegisterRequest.newBuilder().addApps(AppRecord.newBuilder()
                .setPackageKey(PackageKey.newBuilder().setPackageName(packageName))).build();
        // Takes the sync id of the first result; head and commit both use it to address the
        // package's group.
        return endpoint.send(request(), register).getResults(0).getSyncId();
    }

    /** The newest committed change list of the package, or null. */
    public CommitRecord head(String packageName) throws Exception {
        long group = groupId(packageName);
        CommitRecord head = null;
        // Cursor 0 starts the walk at the beginning of the group's history.
        long cursor = 0;
        while (true) {
            GetChangesResponse changes = endpoint.getChanges(request(),
                    RequestFactory.createGetChangesRequest(group, cursor, true));
            if (changes.getChangesCount() == 0) {
                return head;
            }
            // Only the first change of each page is examined.
            CommitEnvelope change = changes.getChanges(0);
            if (change.getState() == CommitState.COMMITTED && change.hasCommitRecord()) {
                // A committed change that carries its record becomes the head directly.
                head = change.getCommitRecord();
            } else if (change.getState() == CommitState.COMMITTED) {
                // A resolution: its winner is the head.
                ChangeListResponse resolution = changeList(change.getCommitReference().getSha());
                if (resolution.hasResolution()) {
                    // The winner is fetched by its sha and its commit record becomes the head.
                    head = changeList(resolution.getResolution().getWinningChangeListSha()).getCommitRecord();
                }
            }
            if (!changes.getMoreChanges()) {
                return head;
            }
            // Example: a first page whose change is committed with record R and more set moves the
            // cursor to its last id. The next page, if empty, ends the walk with R.
            cursor = changes.getLastChangeListId();
        }
    }

    private ChangeListResponse changeList(String sha) throws Exception {
        return endpoint.getChangeList(request(), RequestFactory.createChangeListRequest(sha));
    }

    /** The object that the change list names, as the server stores it. */
    public byte[] blob(CommitRecord record) throws Exception {
        // commit stores the object's sha as both path and target of the first operation, so this
        // names the stored object.
        String sha = record.getOperations(0).getTargetPath();
        try (InputStream in = endpoint.getObject(request(), RequestFactory.createObjectRequest(sha)).getStream()) {
            return StreamUtils.readAll(in);
        }
    }

    /** The decrypted backup stream that the change list names. */
    public byte[] data(CommitRecord record) throws Exception {
        // Decrypts with the same Crypto the signed-in phone uses.
        return crypto.decrypt(blob(record));
    }

    /** Uploads data encrypted and commits it as the package's next change list after parentSha. */
    public CommitState commit(String packageName, byte[] data, String parentSha) throws Exception {
        byte[] blob = crypto.encrypt(data);
        // The name is the hex SHA-256 of the encrypted bytes, so the object is addressed by what
        // the server actually stores.
        String sha = DigestUtils.sha256Hex(blob);
        endpoint.putObject(request(), PutObjectRequest.newBuilder().setHash(sha).setSize(blob.length).build(),
                new ByteArrayInputStream(blob));
        // One PUT operation whose path and target are both the object sha, with content size 0.
        CommitRecord.Builder record = CommitRecord.newBuilder().setSyncGroupId(groupId(packageName))
                .addOperations(FileOperation.newBuilder().setType(OperationType.PUT).setPath(sha).setTargetPath(sha)
                        .setContentInfo(ContentInfo.newBuilder().setSizeBytes(0)))
                .setMetadata(AuthorInfo.newBuilder().setClientDeviceId(CLIENT_ID).setDeviceModel("Other phone")
                        .setDeviceNickname("").setCreateTimeMs(System.currentTimeMillis()));
        // A null parent makes the change list the group's first.
        if (parentSha != null) {
            record.setParentChangeListSha(parentSha);
        }
        CommitRecord built = record.build();
        String clSha = endpoint.createChangeList(request(), RequestFactory.toCreateRequest(built)).getSha256();
        // Creates the change list, commits it by the sha the server returned, and gives back the
        // server's state for callers to check.
        return endpoint.commitChangeList(request(), RequestFactory.toCommitRequest(clSha)).getState();
    }

    public static String hash(CommitRecord record) {
        return CommitHashes.hash(record);
    }

    /** The text of the entry in a full-backup stream (a zip), or null. */
    public static String entry(byte[] backup, String name) throws IOException {
        // Entries are scanned in order; the first exact name match is read whole as UTF-8, and
        // null means no such entry.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(backup))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals(name)) {
                    return new String(StreamUtils.readAll(zip), "UTF-8");
                }
            }
        }
        return null;
    }

    /** A full-backup stream of one file, as the ROM's backup service writes it. */
    public static byte[] backup(String packageName, String path, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The same entry path that headNote looks up.
            zip.putNextEntry(new ZipEntry("apps/" + packageName + "/f/" + path));
            zip.write(text.getBytes("UTF-8"));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
