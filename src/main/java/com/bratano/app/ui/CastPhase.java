/*
 * Lists the phases of the cast flow, in order, from pre-checks to finishing.
 */
package com.bratano.app.ui;

enum CastPhase {
  PRE_CHECK_CONDITION,

  PRE_CHECK_FAILED,

  // The user is choosing a device to cast to.
  CHOOSE_DEVICE,

  ATTEMPTING_CAST,

  ATTEMPTED_CAST,

  // We are in the process of finishing our activity.
  FINISHING,

  FINISHED;

  CastPhase() {
  }
}
