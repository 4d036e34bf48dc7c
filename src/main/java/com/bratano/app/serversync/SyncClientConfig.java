package com.bratano.app.serversync;

import android.content.Context;

import com.bratano.client.ServerEndpoint;

/**
 * Immutable holder for the context and server endpoint handed to sync code.
 */
public final class SyncClientConfig {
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
