/*
 * Runs on the main looper through ApiResultHolder's handler. Only when nobody is waiting and the
 * request is neither finished nor canceled does it pull the request from the executor queues, hand
 * status 15 to the listener if there is one, and mark the request finished.
 */
package com.zenralia.ambient.api.impl;

final class ResultTimeoutTask implements Runnable {
    final ApiResultHolder owner;

    ResultTimeoutTask(final ApiResultHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (this.owner.request.lock) {
            if (!this.owner.waiting && !this.owner.request.finished && !this.owner.isCanceled()) {
                ApiExecutor.INSTANCE.cancel(this.owner.request);
                if (this.owner.listener != null) {
                    this.owner.listener.onResult(ApiRequest.statusResult(15));
                }
                // Set even without a listener, so a later setResult from run() reaches no listener
                // and checkState treats the result as consumed.
                this.owner.request.finished = true;
            }
        }
    }
}
