package com.bratano.app.serversync;

import com.bratano.DevicePermissionStatus;

import java.util.List;

/**
 * Callback for the boot tasks of {@link FirstStageBooter}.
 */
public interface BootCallback {

  /**
   * Notify the listener that the encryption settings need an update before
   * booting can continue.
   */
  public void onEncryptionUpdateNeeded();
  
  /**
   * Notify the listener of the devices loaded while booting. The list holds the preflight
   * conditions the devices failed.
   */
  public void onDevicesLoaded(List<DevicePermissionStatus> deviceName);

  /**
   * Notify the listener of the encryption state found while booting.
   */
  public void onEncryptionStatus(EncryptionState encryptionState);

  /**
   * Notify the listener that the boot was cancelled.
   */
  public void onBootCancelled();
}
