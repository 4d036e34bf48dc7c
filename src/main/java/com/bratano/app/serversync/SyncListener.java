package com.bratano.app.serversync;

import java.util.List;

public interface SyncListener {
  public void onSuccess();

  public void onPreflightFailed(List paramList);

  public void onFailure();

  public void onCancelled();
}
