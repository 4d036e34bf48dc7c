package com.bratano.app.deathstar.tutorial;

/**
 * Host callback for the on/off dialog. onDismiss comes from TutorialListener.
 */
public interface BluetoothOnOffListener extends TutorialListener {
    /**
     * Called when choice was made.
     * @param choice True if user wants bluetooth turned on, false if turned off.
     */
    void onOnOffChoice(boolean choice);
}
