/*
 * A single shared continuation that fails with IllegalStateException on any use except toString.
 */
package coroutine.impl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Marks a frame whose intercepted continuation was released; it can no longer be used.
 */
final class CompletedContinuation implements Continuation<Object> {

    public static final CompletedContinuation INSTANCE = new CompletedContinuation();

    private CompletedContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        // Reading the context and resuming both throw, so any use of a released frame fails at
        // once.
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public void resumeWith(Object result) {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public String toString() {
        // Returns the message instead of throwing, so the marker can still be printed or logged.
        return "This continuation is already complete";
    }
}
