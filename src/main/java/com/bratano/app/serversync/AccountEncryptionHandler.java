/*
 * Saves and loads the account's encryption settings as key/value records in the plaintext security
 * namespace of the sync server. Each call needs an auth token from UserDetailsStore and builds a
 * SyncRequest from it. putEncryptionSettings writes the encrypted key bundle, the default cipher
 * suite and an agreements version, and getEncryptionSettings reads back the first two. Server
 * responses must pass ResponseChecker, given the injected DataDeleter, before a call counts as
 * successful.
 */
package com.bratano.app.serversync;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.protobuf.ByteString;
import com.bratano.CipherSuite;
import com.bratano.GetRecordsByKeyRequest;
import com.bratano.GetRecordsByKeyResponse;
import com.bratano.KvItem;
import com.bratano.KvNamespace;
import com.bratano.PutRecordsRequest;
import com.bratano.PutRecordsResponse;
import com.bratano.SyncRequest;
import com.bratano.UserDetails;
import com.bratano.app.R;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;

import java.util.List;

import javax.inject.Inject;

/**
 * Stores and reads the account's encryption settings on the sync server.
 */
public class AccountEncryptionHandler {

    @Inject
    DataDeleter mDataDeleter;

    @Inject
    UserDetailsStore mUserDetailsStore;

    /**
     * All records written and read by this class live in this one namespace.
     */
    private static final KvNamespace namespace = KvNamespace.KVNAMESPACE_SECURITY_PLAINTEXT;
    private final Context context;
    private final ServerEndpoint syncClient;

    public AccountEncryptionHandler(SyncClientConfig config) {
        DeathstarApplication application = (DeathstarApplication) config.getContext().getApplicationContext();
        // Injection runs first so mUserDetailsStore and mDataDeleter are set before any method
        // call; the application context must be a DeathstarApplication or the cast throws.
        application.getObjectGraph().inject(this);
        context = config.getContext();
        syncClient = config.getClient();
    }

    /**
     * Returns true only when the server response is non-null, has a header and passes
     * ResponseChecker; a missing auth token, an RpcException or an AppException all give false.
     */
    public boolean putEncryptionSettings(String bundleString, CipherSuite cipherSuite, String version) {
        boolean isPutSuccessful = false;
        UserDetails userDetails = mUserDetailsStore.getAuthToken();
        if (userDetails != null) {
            SyncRequest request = RequestFactory.createRequest(userDetails, 2, context.getString(R.string.build_version));

            // All three records go in one request. The cipher suite is stored as the decimal text
            // of its enum number, e.g. number 2 is written as "2", which getEncryptionSettings
            // parses back with Integer.parseInt.
            PutRecordsRequest putRequest = PutRecordsRequest.newBuilder()
                    .setNamespace(namespace)
                    .addRecords(KvItem.newBuilder()
                            .setKey(ByteString.copyFromUtf8("encrypted_bundle"))
                            .setValue(ByteString.copyFromUtf8(bundleString))
                            .build())
                    .addRecords(KvItem.newBuilder()
                            .setKey(ByteString.copyFromUtf8("cipher_suite_default"))
                            .setValue(ByteString.copyFromUtf8(Integer.toString(cipherSuite.getNumber())))
                            .build())
                    .addRecords(KvItem.newBuilder().
                            setKey(ByteString.copyFromUtf8("agreements_version"))
                            .setValue(ByteString.copyFromUtf8(version))
                            .build())
                    .build();

            try {
                PutRecordsResponse result = syncClient.putRecords(request, putRequest);
                if (result != null && result.hasHeader() &&
                        ResponseChecker.checkResponse(result.getHeader(), "Nextbit.AccountEncryptionHandler", "putRecords()",
                                mDataDeleter)) {

                    isPutSuccessful = true;
                }
            } catch (RpcException e) {
                Log.e("Nextbit.AccountEncryptionHandler", "SyncException while calling getRecordsByKey", e);
            } catch (AppException e) {
                Log.i("Nextbit.AccountEncryptionHandler", "Got SyncCancelException while calling getRecordsByKey" + e);
            }
        }
        return isPutSuccessful;
    }

    /**
     * Returns null when there is no auth token and throws RpcException when the response is
     * missing, has no header or is rejected by ResponseChecker. Otherwise the pair holds the
     * bundle ByteString first and the CipherSuite second, either of which is null if its key is
     * absent.
     */
    public Pair getEncryptionSettings() throws AppException, RpcException {
        UserDetails userDetails = mUserDetailsStore.getAuthToken();
        Pair returnedPair = null;

        if (userDetails != null) {
            SyncRequest request = RequestFactory.createRequest(userDetails, 2, context.getString(R.string.build_version));

            GetRecordsByKeyRequest getRequest = GetRecordsByKeyRequest.newBuilder()
                    .setNamespace(namespace)
                    .addKeys(KvItem.newBuilder()
                            .setKey(ByteString.copyFromUtf8("encrypted_bundle")))
                    .addKeys(KvItem.newBuilder().
                            setKey(ByteString.copyFromUtf8("cipher_suite_default")))
                    .build();

            GetRecordsByKeyResponse result = syncClient.getRecordsByKey(request, getRequest);
            if (result == null || !result.hasResponseHeader() ||
                    !ResponseChecker.checkResponse(result.getResponseHeader(), "Nextbit.AccountEncryptionHandler", "getRecordsByKey()",
                            mDataDeleter)) {

                throw new RpcException("Failed to retrieve encryption settings from server");
            }
            ByteString encryptedAesKeyBundle = null;
            CipherSuite cipherSuite = null;

            // Only the first record group of the response is read, and records with any other key
            // are ignored.
            if (result.getRecordsCount() > 0) {
                for (KvItem singleItem : (List<KvItem>) result.getRecords(0).getRecordsList()) {
                    switch (singleItem.getKey().toStringUtf8()) {
                        case "encrypted_bundle":
                            encryptedAesKeyBundle = singleItem.getValue();
                            break;
                        case "cipher_suite_default":
                            // A non-numeric value makes parseInt throw NumberFormatException,
                            // which this method does not catch.
                            int cipherSuiteNum = Integer.parseInt(singleItem.getValue().toStringUtf8());
                            cipherSuite = CipherSuite.valueOf(cipherSuiteNum);
                            // valueOf returns null for a number with no matching constant; that
                            // maps to UNKNOWN_CIPHER_SUITE, so a present key never yields a null
                            // suite.
                            if (cipherSuite == null) {
                                cipherSuite = CipherSuite.UNKNOWN_CIPHER_SUITE;
                            }
                            break;
                    }
                }
            }

            returnedPair = Pair.create(encryptedAesKeyBundle, cipherSuite);
        }

        return returnedPair;
    }
}
