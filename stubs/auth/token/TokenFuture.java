// Stand-in for auth.token.TokenFuture, from the ambient SDK's token helpers, which no registry
// serves. A Future for the auth token that is also the token request's callback: the token
// completes it, a recovery request fails it with TokenRecoveryException, an error fails it with
// an Exception carrying the message.
package auth.token;

import android.content.Intent;

import com.zenralia.ambient.auth.a_2;
import com.zenralia.ambient.auth.b_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TokenFuture implements Future<a_2>, b_2 {
    private final CountDownLatch done = new CountDownLatch(1);
    private a_2 token;
    private Exception failure;
    private boolean cancelled;

    public TokenFuture() {
    }

    @Override
    public void onCyanogenTokenReceived(a_2 token) {
        complete(token, null);
    }

    @Override
    public void onAuthError(String error) {
        complete(null, new Exception(error));
    }

    @Override
    public void onRecoveryNeeded(Intent recoveryIntent) {
        complete(null, new TokenRecoveryException(recoveryIntent));
    }

    private synchronized void complete(a_2 token, Exception failure) {
        if (done.getCount() == 0) {
            return;
        }
        this.token = token;
        this.failure = failure;
        done.countDown();
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (done.getCount() == 0) {
            return false;
        }
        cancelled = true;
        done.countDown();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public a_2 get() throws InterruptedException, ExecutionException {
        done.await();
        return result();
    }

    @Override
    public a_2 get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return result();
    }

    private synchronized a_2 result() throws ExecutionException {
        if (cancelled) {
            throw new java.util.concurrent.CancellationException();
        }
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return token;
    }
}
