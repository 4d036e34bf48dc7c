/*
 * Carries a conflict resolution from the broadcast receiver onto the service handler, passing the
 * package, the winning change-list hash and the resolved hashes to resolveConflict unchanged.
 */
package com.bratano.app.serversync;

class ConflictResolvedRunnable implements Runnable {
  final CoordinatorBroadcastReceiver receiver;
  final String packageName;
  final String winningHash;
  final String[] resolvedHashes;

  ConflictResolvedRunnable(
    CoordinatorBroadcastReceiver receiver,
    String packageName,
    String winningHash,
    String[] resolvedHashes) {
    this.receiver = receiver;
    this.packageName = packageName;
    this.winningHash = winningHash;
    this.resolvedHashes = resolvedHashes;
  }

  @Override
  public void run() {
    receiver.service.resolveConflict(packageName, winningHash, resolvedHashes);
  }
}
