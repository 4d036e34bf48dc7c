/*
 * Base class for one queued call. The constructor registers a cancel handle with its ApiClient.
 * ApiExecutor's worker calls run(), which, under lock and only when the request is neither
 * canceled nor finished, calls performCall and hands the object to the subclass's handleResult. It
 * then stores a status in the ApiResultHolder.
 */
package com.zenralia.ambient.api.impl;

import android.os.RemoteException;

import com.zenralia.ambient.common.api.ApiClient;
import com.zenralia.ambient.common.api.ApiConnection;
import com.zenralia.ambient.common.api.ApiResponse;
import com.zenralia.ambient.common.api.Cancelable;

public abstract class ApiRequest implements Runnable {
    final ApiConnection client;
    final ApiClient call;
    /**
     * Shared with ApiResultHolder and ResultTimeoutTask; guards canceled, finished and result
     * delivery.
     */
    final Object lock;
    final ApiResultHolder result;
    final Cancelable cancelHandle;
    volatile boolean canceled;
    volatile boolean finished;

    protected ApiRequest(final ApiConnection client, final ApiClient call) {
        lock = new Object();
        result = new ApiResultHolder(this);
        cancelHandle = new ApiCancelHandle(this);
        canceled = false;
        finished = false;
        this.client = client;
        this.call = call;
        // The handle stays registered until run() starts or the result is canceled, and both of
        // these remove it.
        this.call.addListener(cancelHandle);
    }

    final void fail() {
        // ApiExecutor calls this when both queues together hold 200 or more requests.
        result.setResult(statusResult(8));
    }

    protected static ApiResponse statusResult(final int status) {
        return new StatusResult(status);
    }

    protected abstract Object performCall();

    @Override
    public final void run() {
        synchronized (lock) {
            if (!canceled && !finished) {
                // Removed before the call, so a request that has started running is no longer
                // tracked by the client.
                call.removeListener(cancelHandle);
                try {
                    // Status 0 is set only after handleResult returns normally; a RemoteException
                    // from it gives 13 instead. Other exceptions are not caught here.
                    handleResult(performCall());
                    result.setResult(statusResult(0));
                } catch (RemoteException ignored) {
                    result.setResult(statusResult(13));
                }
            }
        }
    }
    public abstract void handleResult(final Object target) throws RemoteException;
}
