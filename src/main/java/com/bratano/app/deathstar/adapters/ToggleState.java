package com.bratano.app.deathstar.adapters;

/**
 * Wrapper class for a simple toggle state.
 */
class ToggleState {
  private boolean cloudState;
  private boolean initialState;

  /**
   * Both fields start equal, so isChanged is false until setChecked gets a different value.
   */
  public ToggleState(boolean cloudState) {
    this.cloudState = cloudState;
    this.initialState = this.cloudState;
  }

  public boolean isChecked() {
    return cloudState;
  }

  public boolean wasChecked() {
    return initialState;
  }

  public void setChecked(boolean cloudState) {
    // Writes initialState, not cloudState: isChanged then compares the constructor value with the
    // latest value set.
    this.initialState = cloudState;
  }

  public boolean isChanged() {
    return cloudState != initialState;
  }
}
