/*
 * Snapshot set of package names in the REGISTERED or NEEDS_REGISTER_SYNC_GROUP state, read once in
 * the constructor; later store changes are not reflected, and a name found in both lists appears
 * once.
 */
package com.bratano.app.serversync;

import com.bratano.app.data.SyncGroupState;

import java.util.Arrays;
import java.util.HashSet;

class RegisteredPackageSet extends HashSet<String> {
  final CoordinatorService service;

  RegisteredPackageSet(CoordinatorService service) {
    this.service = service;
    // Packages marked as needing registration count
    // as registered too
    addAll(Arrays.asList(
      service.mDatabaseHelper.getSyncGroupStore().getNamesByState(
        SyncGroupState.NEEDS_REGISTER_SYNC_GROUP)));
    addAll(Arrays.asList(
      service.mDatabaseHelper.getSyncGroupStore().getNamesByState(
        SyncGroupState.REGISTERED)));
  }
}
