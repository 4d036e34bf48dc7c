/*
 * Carries out the sync server's remote calls as HTTP POSTs. Each public method names a path under
 * baseUrl plus "/v1/" and hands its messages to call. call uses post to open the connection, write
 * the length-delimited SyncRequest, the optional call message and the optional raw stream, and
 * reject any status outside 2xx; it then parses the whole reply body with the given protobuf
 * parser and disconnects. getObject uses post directly and gives the still-open reply stream to
 * its caller. The only mutable state is the SSL socket factory, built once under the object's lock
 * and reused by every HTTPS connection.
 */
package com.bratano.rpc.http;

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
import com.bratano.ObjectResponse;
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
import com.bratano.rpc.ObjectStream;
import com.bratano.rpc.RpcException;
import com.bratano.rpc.ServerEndpoint;
import com.bratano.util.StreamUtils;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/*
 * Wire format of every call (the stand-in server implements the other side):
 *
 *   POST <baseUrl>/v1/<call>            Content-Type: application/x-protobuf
 *   body:  SyncRequest (length-delimited), then the call's request message (length-delimited),
 *          then, for uploadIcon and putObject only, the raw bytes of the stream.
 *   reply: 2xx with the response message as the whole body; for getObject a length-delimited
 *          ObjectResponse followed by the object's raw bytes.
 *   A non-2xx status or a failed connection is an RpcException.
 *
 *   <call>: unregisterDevice        send(SyncRequest)                      -> SyncResponse
 *           registerSyncGroups      send(SyncRequest, RegisterRequest)     -> RegisterResponse
 *           uploadIcon              send(SyncRequest, IconRequest, bytes)  -> IconResponse
 *           registerUser            RegisterUserRequest                    -> RegisterUserResponse
 *           preflightCheck          PreflightCheckRequest                  -> PreflightCheckResponse
 *           listDevice              (SyncRequest only)                     -> DeviceList
 *           registerDevice          DeviceInfo                             -> SyncResponse
 *           registerGcm             RegistrationRequest                    -> RegistrationResponse
 *           download                DownloadRequest                        -> DownloadResponse
 *           getAppSupportRules      AppSupportRulesRequest                 -> AppSupportRulesResponse
 *           getChanges              GetChangesRequest                      -> GetChangesResponse
 *           getChangeList           ChangeListRequest                      -> ChangeListResponse
 *           getObject               ObjectRequest                          -> ObjectResponse + bytes
 *           createChangeList        CreateRequest                          -> CreateResponse
 *           putObject               PutObjectRequest, bytes                -> PutObjectResponse
 *           commitChangeList        CommitRequest                          -> CommitResponse
 *           resolveChangeList       ResolveRequest                         -> ResolveResponse
 *           putRecords              PutRecordsRequest                      -> PutRecordsResponse
 *           getRecordsByKey         GetRecordsByKeyRequest                 -> GetRecordsByKeyResponse
 */

/**
 * Calls the sync server over HTTP(S) with protobuf bodies. HTTPS connections trust only the
 * certificates of the pinned key store (with none, the system's); plain http:// URLs (a server on
 * this machine) do not use it.
 */
public class HttpServerEndpoint implements ServerEndpoint {
    /**
     * Past 15 s without a connection, the attempt fails with an IOException, which post reports as
     * an RpcException.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    /**
     * Applies to every wait for reply data, including the wait inside getResponseCode; a stall
     * longer than 60 s becomes an RpcException.
     */
    private static final int READ_TIMEOUT_MS = 60000;

    /**
     * Joined to "/v1/<call>" by plain concatenation, so a trailing slash would put a double slash
     * in the path. For example, a base ending in "/sync" gives a path ending in
     * "/sync/v1/getChanges".
     */
    private final String baseUrl;
    /**
     * May be null; TrustManagerFactory.init(null) then falls back to the platform's default trust
     * store.
     */
    private final KeyStore pinnedKeyStore;
    /**
     * Null until the first HTTPS connection. It is read and written only inside the synchronized
     * pinnedSocketFactory, so concurrent calls build it at most once.
     */
    private SSLSocketFactory socketFactory;

    /**
     * Null key store: HTTPS connections use the default trust anchors.
     */
    public HttpServerEndpoint(String baseUrl) {
        this(baseUrl, null);
    }

    public HttpServerEndpoint(String baseUrl, KeyStore pinnedKeyStore) {
        this.baseUrl = baseUrl;
        this.pinnedKeyStore = pinnedKeyStore;
    }

    @Override
    public SyncResponse send(SyncRequest request) throws RpcException {
        // No call message and no stream, so the body is only the delimited SyncRequest; this
        // overload maps to the unregisterDevice path.
        return call("unregisterDevice", request, null, null, SyncResponse.parser());
    }

    @Override
    public RegisterResponse send(SyncRequest request, RegisterRequest registerRequest) throws RpcException {
        return call("registerSyncGroups", request, registerRequest, null, RegisterResponse.parser());
    }

    @Override
    public IconResponse send(SyncRequest request, IconRequest iconRequest, InputStream icon) throws RpcException {
        // A non-null stream makes post switch to chunked streaming and append the icon's raw bytes
        // after the two delimited messages.
        return call("uploadIcon", request, iconRequest, icon, IconResponse.parser());
    }

    @Override
    public RegisterUserResponse registerUser(SyncRequest request, RegisterUserRequest registerUserRequest) throws RpcException {
        return call("registerUser", request, registerUserRequest, null, RegisterUserResponse.parser());
    }

    @Override
    public PreflightCheckResponse preflightCheck(SyncRequest request, PreflightCheckRequest preflightCheckRequest) throws RpcException {
        return call("preflightCheck", request, preflightCheckRequest, null, PreflightCheckResponse.parser());
    }

    @Override
    public DeviceList listDevice(SyncRequest request) throws RpcException {
        // Null message: the body holds only the delimited SyncRequest.
        return call("listDevice", request, null, null, DeviceList.parser());
    }

    @Override
    public SyncResponse registerDevice(SyncRequest request, DeviceInfo deviceInfo) throws RpcException {
        // The two registerDevice overloads go to different paths: the DeviceInfo one to
        // registerDevice and the RegistrationRequest one to registerGcm.
        return call("registerDevice", request, deviceInfo, null, SyncResponse.parser());
    }

    @Override
    public RegistrationResponse registerDevice(SyncRequest request, RegistrationRequest registrationRequest) throws RpcException {
        return call("registerGcm", request, registrationRequest, null, RegistrationResponse.parser());
    }

    @Override
    public DownloadResponse download(SyncRequest request, DownloadRequest downloadRequest) throws RpcException {
        return call("download", request, downloadRequest, null, DownloadResponse.parser());
    }

    @Override
    public AppSupportRulesResponse getAppSupportRules(SyncRequest request, AppSupportRulesRequest rulesRequest) throws RpcException {
        return call("getAppSupportRules", request, rulesRequest, null, AppSupportRulesResponse.parser());
    }

    @Override
    public GetChangesResponse getChanges(SyncRequest request, GetChangesRequest getChangesRequest) throws RpcException {
        return call("getChanges", request, getChangesRequest, null, GetChangesResponse.parser());
    }

    @Override
    public ChangeListResponse getChangeList(SyncRequest request, ChangeListRequest changeListRequest) throws RpcException {
        return call("getChangeList", request, changeListRequest, null, ChangeListResponse.parser());
    }

    @Override
    public ObjectStream getObject(SyncRequest request, ObjectRequest objectRequest) throws RpcException {
        // Uses post rather than call, because the reply is a delimited header followed by raw
        // bytes, and call would parse the whole body as one message and then disconnect.
        HttpURLConnection connection = post("getObject", request, objectRequest, null);
        try {
            // The object's bytes stay in the connection stream; the caller reads and closes it.
            InputStream in = connection.getInputStream();
            // parseDelimitedFrom reads the varint length and then exactly that many bytes, so the
            // stream is left at the object's first byte; on an empty body it returns null.
            ObjectResponse response = ObjectResponse.parseDelimitedFrom(in);
            return new ObjectStream(response, in);
        } catch (IOException e) {
            // Only on failure is the connection dropped here, since no ObjectStream has taken
            // ownership of it yet.
            connection.disconnect();
            throw new RpcException("getObject failed: " + e.getMessage(), e);
        }
    }

    @Override
    public CreateResponse createChangeList(SyncRequest request, CreateRequest createRequest) throws RpcException {
        return call("createChangeList", request, createRequest, null, CreateResponse.parser());
    }

    @Override
    public PutObjectResponse putObject(SyncRequest request, PutObjectRequest putObjectRequest, InputStream data) throws RpcException {
        // Same body layout as uploadIcon: two delimited messages, then the data's bytes up to the
        // end of the body.
        return call("putObject", request, putObjectRequest, data, PutObjectResponse.parser());
    }

    @Override
    public CommitResponse commitChangeList(SyncRequest request, CommitRequest commitRequest) throws RpcException {
        return call("commitChangeList", request, commitRequest, null, CommitResponse.parser());
    }

    @Override
    public ResolveResponse resolveChangeList(SyncRequest request, ResolveRequest resolveRequest) throws RpcException {
        return call("resolveChangeList", request, resolveRequest, null, ResolveResponse.parser());
    }

    @Override
    public PutRecordsResponse putRecords(SyncRequest request, PutRecordsRequest putRecordsRequest) throws RpcException {
        return call("putRecords", request, putRecordsRequest, null, PutRecordsResponse.parser());
    }

    @Override
    public GetRecordsByKeyResponse getRecordsByKey(SyncRequest request, GetRecordsByKeyRequest getRecordsByKeyRequest) throws RpcException {
        return call("getRecordsByKey", request, getRecordsByKeyRequest, null, GetRecordsByKeyResponse.parser());
    }

    /**
     * Opens the connection for one call.
     */
    private HttpURLConnection open(URL url) throws IOException {
        // openConnection does not connect yet, so a socket factory set afterwards still governs
        // the TLS handshake.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(pinnedSocketFactory());
        }
        return connection;
    }

    private synchronized SSLSocketFactory pinnedSocketFactory() throws IOException {
        // Built lazily, on the first HTTPS open. If setup fails, the field stays null and the next
        // call tries again.
        if (socketFactory == null) {
            try {
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // With a non-null key store, only the certificates in it act as trust anchors for
                // the server's chain.
                trustManagerFactory.init(pinnedKeyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered; null randomness means
                // the provider's default source is used.
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                socketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // Wrapped as an IOException so that post reports a bad key store the same way as
                // any connection failure.
                throw new IOException("Cannot use the pinned key store", e);
            }
        }
        return socketFactory;
    }

    /**
     * Shared path of every call whose reply is a single message: post sends the request and checks
     * the status, then the parser consumes the rest of the body.
     */
    private <T> T call(String name, SyncRequest request, MessageLite message, InputStream data,
            Parser<T> parser) throws RpcException {
        HttpURLConnection connection = post(name, request, message, data);
        // parseFrom reads to end of stream, so the body must be exactly one undelimited message.
        // try-with-resources closes the stream before finally disconnects.
        try (InputStream in = connection.getInputStream()) {
            return parser.parseFrom(in);
        } catch (IOException e) {
            throw new RpcException(name + " failed: " + e.getMessage(), e);
        } finally {
            // Runs after both success and parse failure. If post throws, nothing has been returned
            // to disconnect, because post has already disconnected its own connection.
            connection.disconnect();
        }
    }

    /**
     * Sends the body and checks the status; the reply body is left to the caller.
     */
    private HttpURLConnection post(String name, SyncRequest request, MessageLite message,
            InputStream data) throws RpcException {
        HttpURLConnection connection = null;
        try {
            // new URL throws MalformedURLException, an IOException, before any connection exists;
            // this is why the catch below checks for null.
            connection = open(new URL(baseUrl + "/v1/" + name));
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // Needed before getOutputStream; together with POST it makes the connection send a
            // request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-protobuf");
            if (data != null) {
                // Chunk length 0 selects the default chunk size. Without streaming mode,
                // HttpURLConnection buffers the whole body in memory to set Content-Length, so a
                // large object would be held all at once.
                connection.setChunkedStreamingMode(0);
            }
            try (OutputStream out = connection.getOutputStream()) {
                // Each message is prefixed with its varint length so the server can split the
                // SyncRequest from the call message; the raw data that follows has no prefix and
                // runs to the end of the body.
                request.writeDelimitedTo(out);
                if (message != null) {
                    message.writeDelimitedTo(out);
                }
                if (data != null) {
                    StreamUtils.copy(data, out);
                }
            }
            // Sends any buffered body, then waits for the status line, subject to the read
            // timeout.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // For example: "getChanges failed: HTTP 503 Service Unavailable".
                throw new RpcException(name + " failed: HTTP " + status + " " + connection.getResponseMessage());
            }
            return connection;
        } catch (IOException e) {
            // Null only when the URL could not be built or open failed, so there is nothing to
            // release.
            if (connection != null) {
                connection.disconnect();
            }
            throw new RpcException(name + " failed: " + e.getMessage(), e);
        } catch (RpcException e) {
            // An RpcException is only thrown after open succeeded, so connection is set here; it
            // is released before the exception is rethrown unchanged.
            connection.disconnect();
            throw e;
        }
    }
}
