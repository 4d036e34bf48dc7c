/*
 * Static helpers that fill the server's protocol builders with app values and build them. Each
 * endpoint call takes a base SyncRequest from createRequest or createAnonymousRequest. Both go
 * through newRequest for the request id and the protocol and client versions. The second message
 * of a call comes from the matching create or to method. The private constructor keeps the class
 * from being instantiated.
 */
package com.bratano.rpc;

import com.bratano.AppRecord;
import com.bratano.AuthType;
import com.bratano.ChangeListRequest;
import com.bratano.CommitRecord;
import com.bratano.CommitRequest;
import com.bratano.CreateRequest;
import com.bratano.DeviceInfo;
import com.bratano.GetChangesRequest;
import com.bratano.IconRequest;
import com.bratano.ObjectRequest;
import com.bratano.PackageKey;
import com.bratano.RegisterRequest;
import com.bratano.RegisterUserRequest;
import com.bratano.SyncMode;
import com.bratano.SyncRequest;
import com.bratano.UserDetails;
import com.bratano.app.serversync.AppState;
import com.bratano.util.DigestUtils;

import java.util.List;
import java.util.UUID;

/**
 * Builds the messages sent to the sync server. Every base request gets a fresh request id, which
 * the server echoes in its response header.
 */
public final class RequestFactory {
    private RequestFactory() {
    }

    /**
     * The base request of an authenticated call.
     */
    public static SyncRequest createRequest(UserDetails auth, int protocolVersion, String clientVersion) {
        // Differs from the anonymous request only by the auth details.
        return newRequest(protocolVersion, clientVersion).setAuth(auth).build();
    }

    /**
     * The base request of a call made before the user has an auth token (registerUser).
     */
    public static SyncRequest createAnonymousRequest(int protocolVersion, String clientVersion) {
        return newRequest(protocolVersion, clientVersion).build();
    }

    private static SyncRequest.Builder newRequest(int protocolVersion, String clientVersion) {
        // randomUUID gives a random version-4 UUID, so two requests share an id only with
        // negligible probability, even across devices.
        return SyncRequest.newBuilder()
                .setRequestId(UUID.randomUUID().toString())
                .setProtocolVersion(protocolVersion)
                .setClientVersion(clientVersion);
    }

    public static RegisterUserRequest createRegisterUserRequest(String accountName, String clientId,
            AuthType authType, List<String> systemFeatures) {
        // The features are appended in list order after the three scalar fields.
        return RegisterUserRequest.newBuilder()
                .setAccountName(accountName)
                .setClientId(clientId)
                .setAuthType(authType)
                .addAllSystemFeatures(systemFeatures)
                .build();
    }

    public static DeviceInfo createDeviceInfo(String buildId, String accountId, String buildType,
            int sdkVersion, String osBrand, String osLocale, boolean hasTelephony, String modelName,
            int deviceType, String abstractDeviceId, int smallestHorizontalWidthDp,
            String bluetoothAddress, String wiFiMAC, int availableProtocols) {
        // Every field is set unconditionally; with protobuf-generated builders, a null string
        // argument throws NullPointerException.
        return DeviceInfo.newBuilder()
                .setBuildId(buildId)
                .setAccountId(accountId)
                .setBuildType(buildType)
                .setSdkVersion(sdkVersion)
                .setOsBrand(osBrand)
                .setOsLocale(osLocale)
                .setHasTelephony(hasTelephony)
                .setModelName(modelName)
                .setDeviceType(deviceType)
                .setAbstractDeviceId(abstractDeviceId)
                .setSmallestHorizontalWidthDp(smallestHorizontalWidthDp)
                .setBluetoothAddress(bluetoothAddress)
                .setWiFiMAC(wiFiMAC)
                .setAvailableProtocols(availableProtocols)
                .build();
    }

    /**
     * Each AppState becomes one AppRecord with its package key and version code, so a state built
     * for a package that is not installed carries -1. An empty list yields a request that holds
     * only the sync mode.
     */
    public static RegisterRequest createRegisterRequest(List<AppState> appStates, SyncMode syncMode) {
        RegisterRequest.Builder builder = RegisterRequest.newBuilder().setSyncMode(syncMode);
        for (AppState appState : appStates) {
            builder.addApps(AppRecord.newBuilder()
                    .setPackageKey(PackageKey.newBuilder().setPackageName(appState.getPackageName()))
                    .setVersionCode(appState.getVersionCode()));
        }
        return builder.build();
    }

    /**
     * The icon is named by the SHA-256 hex of the bytes that are uploaded.
     */
    public static IconRequest createIconRequest(byte[] icon) {
        // The size is the array length, so the stream passed to ServerEndpoint.send must hold
        // exactly these bytes. Example: a 2048-byte icon gives a 64-character hex name and a size
        // of 2048.
        return IconRequest.newBuilder()
                .setName(DigestUtils.sha256Hex(icon))
                .setSize(icon.length)
                .build();
    }

    public static GetChangesRequest createGetChangesRequest(long syncGroupId, long lastChangeListId,
            boolean includeRecord) {
        return GetChangesRequest.newBuilder()
                .setSyncGroupId(syncGroupId)
                .setLastChangeListId(lastChangeListId)
                .setIncludeRecord(includeRecord)
                .build();
    }

    public static ChangeListRequest createChangeListRequest(String sha) {
        return ChangeListRequest.newBuilder().setSha(sha).build();
    }

    public static ObjectRequest createObjectRequest(String sha256) {
        return ObjectRequest.newBuilder().setSha256(sha256).build();
    }

    public static CreateRequest toCreateRequest(CommitRecord commitRecord) {
        return CreateRequest.newBuilder().setCommitRecord(commitRecord).build();
    }

    public static CommitRequest toCommitRequest(String sha256) {
        return CommitRequest.newBuilder().setSha256(sha256).build();
    }
}
