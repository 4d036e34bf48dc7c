package com.bratano.client;

/**
 * The sync server's calls as the app's client factory hands them out; the same calls as
 * {@link com.bratano.rpc.ServerEndpoint}.
 */
public interface ServerEndpoint extends com.bratano.rpc.ServerEndpoint {
}
