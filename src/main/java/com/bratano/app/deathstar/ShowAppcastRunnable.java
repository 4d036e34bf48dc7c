/*
 * Runnable that asks the CastPrompt to create its dialog and shows the result when run.
 */
package com.bratano.app.deathstar;

class ShowAppcastRunnable implements Runnable {
  final CastPrompt host;

  ShowAppcastRunnable(CastPrompt castPrompt) {
    this.host = castPrompt;
  }

  @Override
  public void run() {
    this.host.createDialog().show();
  }
}
