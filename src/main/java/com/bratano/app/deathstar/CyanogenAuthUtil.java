/*
 * Connects an API client once, at construction, and only when a version check passes. Accounts of
 * one fixed type come from AccountManager and do not need that client. requestUserInfo depends on
 * the client that connect built, and its return value tells whether a request was sent, so callers
 * must handle false as well as the callback.
 */
package com.bratano.app.deathstar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

public class CyanogenAuthUtil {
  private static String LOG_TAG = "Acme.CyanogenAuthUtil";
  /**
   * Null when the version check in connect failed. connect runs only from the constructor, so one
   * failed check lasts for this object's lifetime.
   */
  private com.zenralia.ambient.common.api.ApiClient client;
  private Context context;

  public CyanogenAuthUtil(Context context2) {
    // Keeps the application context so no activity is held.
    this.context = context2.getApplicationContext();
    connect();
  }

  private void connect() {
    // The client is built only when this check returns 0. Otherwise it stays null and requests are
    // refused.
    if (com.zenralia.ambient.common.VersionChecker.checkVersionCompatibility(this.context) == 0) {
      this.client =
          new com.zenralia.ambient.common.api.ApiClient.Builder(this.context).addApi(com.zenralia.ambient.auth.d.b).build();
      this.client.connect();
    }
  }

  public Account[] getAccounts() {
    // Queries AccountManager on every call instead of caching, so accounts added later are seen.
    // An empty array means there are none.
    return AccountManager.get(this.context).getAccountsByType("com.zenralia");
  }

  /**
   * Returns false without issuing a request when no client exists. The callback is then never
   * called.
   */
  public boolean requestUserInfo(Account account, com.zenralia.ambient.auth.b_2 callback) {
    boolean z;
    if (this.client != null) {
      // Results are delivered on the main looper.
      com.zenralia.ambient.auth.d.a.a(
          this.client,
          account.name,
          "https://api.cyngn.com/auth/userinfo.summary",
          new Bundle(),
          callback,
          Looper.getMainLooper());
      z = true;
    } else {
      z = false;
    }
    return z;
  }

  public Intent getSignInIntent() {
    return com.zenralia.ambient.auth.d.a.a();
  }
}
