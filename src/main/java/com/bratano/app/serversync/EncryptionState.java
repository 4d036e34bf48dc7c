/*
 * States the boot process can report for the account's encryption setup.
 */
package com.bratano.app.serversync;

public enum EncryptionState {
  UNKNOWN, 
  BRAND_NEW, 
  PASSPHRASE_NEEDED,
  PASSPHRASE_NOT_NEEDED,
  UNKNOWN_ENCRYPTION_SETTING_UPDATE_NEEDED;
}
