package com.bratano.app.deathstar.adapters;

/**
 * Wrapper class for a simple toggle state.
 */
class ToggleState {
  private boolean cloudState;
  private boolean checked;

  /**
   * Both fields start equal, so isChanged is false until setChecked gets a different value.
   */
  public ToggleState(boolean cloudState) {
    this.cloudState = cloudState;
    this.checked = this.cloudState;
  }

  public boolean isCloudChecked() {
    return cloudState;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    // isChanged then compares the constructor value with the latest value set.
    this.checked = checked;
  }

  public boolean isChanged() {
    return cloudState != checked;
  }
}
