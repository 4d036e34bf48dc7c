/*
 * Result side of an ApiRequest, returned by PendingApiCall.submit. setResult either hands the
 * response to listener straight away and marks the request finished, or stores it in pendingResult
 * and wakes one thread waiting on the request's lock. cancel and ResultTimeoutTask stop further
 * delivery. Every state change happens under request.lock.
 */
package com.zenralia.ambient.api.impl;

import android.os.Handler;
import android.os.Looper;

import com.zenralia.ambient.common.api.ApiResponse;
import com.zenralia.ambient.common.api.ApiResult;
import com.zenralia.ambient.common.api.ResultCallback;
import com.zenralia.ambient.common.api.ResultListener;

final class ApiResultHolder implements ApiResult, ResultListener {
    private ApiResponse pendingResult;
    final ApiRequest request;
    /**
     * When null, setResult stores the response instead of delivering it.
     */
    ResultListener listener;
    private final Handler handler;
    private final Runnable timeoutTask;
    /**
     * ResultTimeoutTask skips timing out while this is true, and checkState uses it to reject a
     * second wait.
     */
    boolean waiting;

    ApiResultHolder(final ApiRequest request) {
        this.request = request;
        // Main-looper handler that carries timeoutTask; the task is removed on delivery or cancel.
        handler = new Handler(Looper.getMainLooper());
        timeoutTask = new ResultTimeoutTask(this);
        waiting = false;
    }


    public final void setResult(final ApiResponse apiResponse) {
        synchronized (this.request.lock) {
            // Once canceled, any later result is dropped.
            if (!this.isCanceled()) {
                if (this.listener != null) {
                    this.listener.onResult(apiResponse);
                    this.handler.removeCallbacks(this.timeoutTask);
                    this.request.finished = true;
                } else {
                    this.pendingResult = apiResponse;
                    // Wakes one thread waiting on request.lock, the same monitor that cancel
                    // notifies.
                    this.request.lock.notify();
                }
            }
        }
    }

    /**
     * Throws if the result is consumed, canceled, or already awaited while waitState is false.
     * Example: cancel passes true, so a pending wait does not block it, but a second cancel or a
     * cancel after delivery still throws.
     */
    private void checkState(final boolean waitState) {
        synchronized (this.request.lock) {
            if (this.request.finished) {
                throw new IllegalStateException("Result already consumed!");
            }
            if (this.isCanceled()) {
                throw new IllegalStateException("Operation has been canceled!");
            }
            if (this.waiting && !waitState) {
                throw new IllegalStateException("Already waiting on result.");
            }
        }
    }

    @Override
    public final boolean isCanceled() {
        return this.request.canceled;
    }

    @Override
    public final void cancel() {
        synchronized (this.request.lock) {
            this.checkState(true);
            this.request.canceled = true;
            this.handler.removeCallbacks(this.timeoutTask);
            // Removes the request from both executor queues so the worker never runs it.
            ApiExecutor.INSTANCE.cancel(this.request);
            this.request.call.removeListener(this.request.cancelHandle);
            this.request.lock.notify();
        }
    }

    @Override
    public final void onResult(final ResultCallback resultCallback) {
        // Throws ClassCastException if the callback is not an ApiResponse.
        this.setResult((ApiResponse) resultCallback);
    }
}
