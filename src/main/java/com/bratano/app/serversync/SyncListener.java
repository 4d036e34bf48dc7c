/*
 * Receives the outcome of a device sync; SyncStatusTask calls one of these per handled response.
 */
package com.bratano.app.serversync;

import com.bratano.DevicePermissionStatus;

import java.util.List;

public interface SyncListener {
  public void onSuccess();

  public void onPreflightFailed(List<DevicePermissionStatus> paramList);

  public void onFailure();

  public void onCancelled();
}
