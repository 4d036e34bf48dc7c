/*
 * Moves key-value records between the local KvStore and the sync server. Uploading reads pending
 * records, groups them by namespace, encrypts their values unless the namespace is the plaintext
 * one, and sends one PutRecords RPC per namespace. Pending marks are cleared only for namespaces
 * whose upload returned true. Downloading takes server lists, skips namespaces that still hold
 * pending local records, decrypts the rest, saves records and cursor, then broadcasts the
 * namespace ids that were stored. The constructor has the application's object graph fill the
 * injected fields, and every method relies on them.
 */
package com.bratano.app.serversync;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.bratano.KvDataHeader;
import com.bratano.KvDataList;
import com.bratano.KvItem;
import com.bratano.KvNamespace;
import com.bratano.PutRecordsRequest;
import com.bratano.PutRecordsResponse;
import com.bratano.ResponseHeader;
import com.bratano.SyncRequest;
import com.bratano.UserDetails;
import com.bratano.app.R;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.KvRecord;
import com.bratano.app.data.KvStore;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.deathstar.AppException;
import com.bratano.app.deathstar.DeathstarApplication;
import com.bratano.app.security.CipherMode;
import com.bratano.app.security.Crypto;
import com.bratano.app.security.CryptoException;
import com.bratano.app.service.ServiceBroadcasts;
import com.bratano.app.sync.SignInHandler;
import com.bratano.rpc.RequestFactory;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.NoSuchPaddingException;
import javax.inject.Inject;

public class KeyValueHandler {

  KeyValueHandler(final SyncClientConfig syncClientConfig) {
    this.context = syncClientConfig.getContext();
    this.syncClient = syncClientConfig.getClient();
    DeathstarApplication app = (DeathstarApplication) this.context.getApplicationContext();
    app.getObjectGraph().inject(this);
  }

  @Inject Crypto mCrypto;

  @Inject DataDeleter mDataDeleter;

  @Inject DatabaseHelper mDatabaseHelper;

  @Inject SignInHandler mSignInHandler;

  @Inject UserDetailsStore mUserDetailsStore;

  private final Context context;

  private final ServerEndpoint syncClient;

  /**
   * Returns true if putRecord is successful.
   */
  public boolean putRecords(KvNamespace kvNamespace, List<KvItem> records) throws AppException {

    // Load auth token from the UserDetailsStore. We expect to have it.
    UserDetails auth = mUserDetailsStore.getAuthToken();
    // A missing token returns false before any encryption or RPC, so uploadKeyValueData leaves
    // this namespace's records pending.
    if (auth == null) {
      Log.e("Nextbit.KeyValueHandler", "no auth token in performPutRecord");
      return false;
    }

    // Construct and execute the PutRecords RPC.
    PutRecordsResponse response;
    // Values are encrypted before the request is built, so the server receives only transformed
    // values; a crypto or IO failure is logged and returns false, keeping the records pending for
    // a later run.
    try {
      records = encryptRecords(kvNamespace, records);
    } catch (GeneralSecurityException | CryptoException | IOException e) {
      Log.e("Nextbit.KeyValueHandler", "performPutRecords() could not complete.", e);
      return false;
    }
    PutRecordsRequest putRecordsRequest = PutRecordsRequest.newBuilder()
        .setNamespace(kvNamespace)
        .addAllRecords(records)
        .build();
    try {
      // The request envelope is built from the auth token and the app's build version string.
      SyncRequest request = RequestFactory.createRequest(
          auth,
          2,
          this.context.getString(R.string.build_version));
      response = syncClient.putRecords(request, putRecordsRequest);
    } catch (RpcException e) {
      Log.e("Nextbit.KeyValueHandler", "performPutRecords failed", e);
      // An RPC failure is folded into the null-response path below, so both cases log and return
      // false the same way.
      response = null;
    }

    // Sanity check the response.
    if (response == null) {
      Log.e("Nextbit.KeyValueHandler", "No response in performPutRecords()");
      return false;
    }
    ResponseHeader header = response.getHeader();
    if (header == null) {
      Log.e("Nextbit.KeyValueHandler", "No header in performPutRecord()");
      return false;
    }

    // Check the server response header for problems.  Strict checking of response headers.
    boolean successful = ResponseChecker.checkResponse(header, "Nextbit.KeyValueHandler", "performPutRecord()",
        mDataDeleter);
    // The result is exactly the strict header check's verdict, so a response that arrives but
    // fails the check still counts as a failed upload.
    return successful;
  }

  /**
   * Upload pending key-value data to the server, grouped by namespace, and clear what was uploaded.
   */
  public void uploadKeyValueData() throws AppException {
    KvStore store = mDatabaseHelper.getKvStore();

    // Transform list of KvRecord to list of KvItem grouped by namespace.
    List<KvRecord> pendingKvRecords = store.loadPendingRecords();
    // A HashMap groups records by namespace, so the order in which namespaces are uploaded is not
    // fixed; pending records in namespaces 1, 2, 1 yield two lists, one with two items and one
    // with one.
    Map<KvNamespace, List<KvItem>> records = new HashMap<>();
    for (KvRecord record : pendingKvRecords) {
      KvNamespace namespace = KvNamespace.forNumber(record.getNamespaceId());

      List<KvItem> items = records.get(namespace);
      if (items == null) {
        items = new ArrayList<>();
        records.put(namespace, items);
      }

      // Keys and values are copied as stored; only values are ever transformed later, so keys stay
      // as they are in the store.
      items.add(
          KvItem.newBuilder().setKey(ByteString.copyFrom(record.getKey())).setValue(ByteString.copyFrom(record.getValue()))
              .build());
    }

    // Store in server and clear pending uploads.
    for (KvNamespace kvNamespace : records.keySet()) {
      String msg = "Uploading KV data for namespace:" + kvNamespace;
      List<KvItem> namespaceRecords = records.get(kvNamespace);
      // Each namespace is uploaded on its own; a false result only logs and leaves that namespace
      // pending while the loop moves on.
      if (putRecords(kvNamespace, namespaceRecords)) {

        // Store in the list of keys to be cleared.
        List<byte[]> pendingUploadKeys = new ArrayList<>(namespaceRecords.size());
        // Keys are read from namespaceRecords, the list built above, because putRecords swaps only
        // its own local reference for the encrypted copy; these keys therefore match the stored
        // ones passed to clearPendingUpload.
        for (KvItem item : namespaceRecords) {
          pendingUploadKeys.add(item.getKey().toByteArray());
        }

        // Clear pending uploads
        store.clearPendingUpload(
            kvNamespace.getNumber(),
            pendingUploadKeys);
      } else {
        Log.e("Nextbit.KeyValueHandler", "Failed to put records for namespace: " + kvNamespace);
      }

    }

  }

  private List<KvItem> encryptRecords(KvNamespace kvNamespace, List<KvItem> records)
      throws CryptoException, IOException, InvalidAlgorithmParameterException,
      InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException,
      NoSuchPaddingException, GeneralSecurityException {
    // A null list or the plaintext namespace passes through unchanged; in every other namespace
    // each value is encrypted.
    if (records == null
        || kvNamespace == KvNamespace.KVNAMESPACE_SECURITY_PLAINTEXT) {
      return records;
    }
    return transformRecords(CipherMode.ENCRYPT, mCrypto, records);
  }

  private KvDataList decryptRecord(KvNamespace kvNamespace, KvDataList kvDataList)
      throws CryptoException, IOException, InvalidAlgorithmParameterException,
      InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException,
      NoSuchPaddingException, GeneralSecurityException {
    if (kvDataList == null || kvNamespace == KvNamespace.KVNAMESPACE_SECURITY_PLAINTEXT) {
      return kvDataList;
    }

    // The list is copied with its records cleared, so the header and other fields survive while
    // each record is replaced by its decrypted form.
    KvDataList.Builder kvDataListBuilder = kvDataList.toBuilder()
        .clearRecords();
    kvDataListBuilder.addAllRecords(
        transformRecords(CipherMode.DECRYPT, mCrypto, kvDataList.getRecordsList()));
    return kvDataListBuilder.build();
  }

  private List<KvItem> transformRecords(CipherMode cipherMode, Crypto crypto,
      List<KvItem> records) throws CryptoException, IOException, InvalidAlgorithmParameterException,
      InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException,
      NoSuchPaddingException, GeneralSecurityException {
    // The engine check comes before the null check, so a missing engine throws CryptoException
    // even for a null list.
    if (!mCrypto.isEngineAvailable()) {
      throw new CryptoException("Cipher engine not available.");
    }

    if (records == null) {
      return null;
    }

    List<KvItem> transformedRecords = new ArrayList<>();
    for (KvItem record : records) {
      KvItem.Builder recordBuilder = record.toBuilder();
      // Records without a value are copied through unchanged, and keys are never touched in either
      // mode.
      if (record.hasValue() && record.getValue() != null) {
        if (cipherMode == CipherMode.DECRYPT) {
          recordBuilder.setValue(crypto.decrypt(record.getValue()));
        } else if (cipherMode == CipherMode.ENCRYPT) {
          recordBuilder.setValue(crypto.encrypt(record.getValue()));
        }
      }
      transformedRecords.add(recordBuilder.build());
    }
    return transformedRecords;
  }

  public void storeDownloadedRecords(ArrayList<KvDataList> downloadedKeyValueData) {
    KvStore store = mDatabaseHelper.getKvStore();
    // The id array is sized for every downloaded list and filled in the order namespaces are
    // stored.
    int[] kvNamespaceIds = new int[downloadedKeyValueData.size()];
    int namespaceIndex = 0;

    Set<Integer> pendingNamespaces = store.loadPendingNamespaceIds();

    for (KvDataList kvDataList : downloadedKeyValueData) {
      KvDataHeader kvDataHeader = kvDataList.getHeader();
      KvNamespace kvNamespace = kvDataList.getHeader().getNamespace();
      int namespace = kvNamespace.getNumber();

      // A namespace with pending local uploads is skipped whole, so its local changes are not
      // overwritten and its cursor does not advance.
      if (pendingNamespaces.contains(namespace)) {
        continue;
      }

      KvDataList kvRecords;
      try {
        // A decryption failure skips only that namespace, leaving its records and cursor as they
        // were and its id out of the broadcast.
        kvRecords = decryptRecord(kvNamespace, kvDataList);
      } catch (GeneralSecurityException | CryptoException | IOException e) {
        Log.e("Nextbit.KeyValueHandler", "Unable to decrypt kvDataList for namespace " + kvNamespace);
        continue;
      }
      List<KvItem> records = kvRecords.getRecordsList();

      List<KvRecord> kvRecordEntities = new ArrayList<>(records.size());
      for (KvItem record : records) {
        kvRecordEntities.add(new KvRecord(
            namespace,
            record.getKey().toByteArray(),
            record.getValue().toByteArray(),
            0));
      }

      // Records are saved before the cursor, so the cursor moves only after the data it covers has
      // been written.
      store.saveRecords(kvRecordEntities);
      store.saveCursor(namespace, kvDataHeader.getCursor());

      kvNamespaceIds[namespaceIndex] = namespace;
      namespaceIndex++;
    }

    // The broadcast is sent even when every namespace was skipped.
    ServiceBroadcasts.sendKvLocalStoreUpdated(this.context, kvNamespaceIds);
  }

}
