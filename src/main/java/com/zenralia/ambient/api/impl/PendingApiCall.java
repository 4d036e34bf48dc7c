/*
 * ApiConnection subclass that queues a request on the shared ApiExecutor and returns its
 * ApiResultHolder at once; if the queue is full, the holder already carries status 8.
 */
package com.zenralia.ambient.api.impl;

import com.zenralia.ambient.common.api.ApiConnection;
import com.zenralia.ambient.common.api.ApiResult;

public abstract class PendingApiCall extends ApiConnection {
    public final ApiResult submit(final ApiRequest request) {
        ApiExecutor.INSTANCE.execute(request);
        return request.result;
    }
}
