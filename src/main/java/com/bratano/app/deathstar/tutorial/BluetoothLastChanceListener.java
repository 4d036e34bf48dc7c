package com.bratano.app.deathstar.tutorial;

/**
 * Host callback for the last-chance dialog. onDismiss comes from TutorialListener.
 */
public interface BluetoothLastChanceListener extends TutorialListener {
    /**
     * Called when choice was made.
     * @param choice user's choice to enable (true) or disable (false) bluetooth.
     */
    void onLastChanceChoice(boolean choice);
}
