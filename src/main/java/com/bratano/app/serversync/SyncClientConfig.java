package com.bratano.app.serversync;

import android.content.Context;

import com.bratano.rpc.ServerEndpoint;

/**
 * Immutable holder for the context and server endpoint handed to sync code.
 */
public final class SyncClientConfig {
  /**
   * The sync server's base URL: the system property bratano.server.url if set (e.g.
   * http://127.0.0.1:8080 for a server on this machine), else https://api.sync.example.
   */
  static String serverUrl() {
    return System.getProperty("bratano.server.url", "https://api.sync.example");
  }

  private final Context context;
  private final ServerEndpoint client;

  public SyncClientConfig(Context context, ServerEndpoint client) {
    this.context = context;
    this.client = client;
  }

  public Context getContext() {
    return this.context;
  }

  public ServerEndpoint getClient() {
    return this.client;
  }
}
