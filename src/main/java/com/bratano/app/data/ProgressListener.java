/*
 * Callback run on the main thread after each progress delta applies.
 */
package com.bratano.app.data;

public interface ProgressListener {
    void onProgressChanged();
}
