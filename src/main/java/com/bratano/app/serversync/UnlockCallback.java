package com.bratano.app.serversync;

/**
 * Callback for the result of unlocking an account.
 */
public interface UnlockCallback {
    /**
     * Each UnlockAccountTask run calls only one of these two methods.
     */
    public void onCancelled();

    public void onResult(UnlockResult unlockResult);
}
