/*
 * Creates one HTTP endpoint for the sync server on first use and hands that same endpoint to every
 * caller. It is pinned to the bundled certificates when they load and uses the platform trust
 * store otherwise.
 */
package com.bratano.app.serversync;

import android.content.Context;

import com.bratano.app.security.PinnedKeyStoreLoader;
import com.bratano.rpc.ServerEndpoint;
import com.bratano.rpc.http.HttpServerEndpoint;

public class SyncClientFactory {
  /**
   * Read and written only inside the block synchronised on lock.
   */
  private ServerEndpoint client;
  private final Object lock = new Object();
  private final Context context;

  public SyncClientFactory(Context context) {
    this.context = context;
  }

  /**
   * Builds the endpoint on the first call and returns the same instance afterwards. The lock stops
   * concurrent first calls from creating two.
   */
  public ServerEndpoint getClient() {
    synchronized(this.lock) {
      if(this.client == null) {
        PinnedKeyStoreLoader loader = new PinnedKeyStoreLoader();
        this.client = new HttpServerEndpoint(SyncClientConfig.serverUrl(), loader.loadPinnedKeyStore(this.context));
      }

      return this.client;
    }
  }
}
