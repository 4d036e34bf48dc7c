/*
 * ApiResponse carrying only an int status set at construction, for example 0 after a completed run
 * or 13 after a RemoteException.
 */
package com.zenralia.ambient.api.impl;

import com.zenralia.ambient.common.api.ApiResponse;

public final class StatusResult extends ApiResponse {
    private int code;

    public StatusResult(final int code) {
        this.code = code;
    }
}
