/*
 * Adds a coroutine context and a cached, interceptor-wrapped view of this frame to
 * BaseContinuation. intercepted() asks the context's ContinuationInterceptor once and caches the
 * answer. releaseIntercepted runs after each step that does not suspend; it hands the wrapper back
 * to the interceptor and leaves CompletedContinuation.INSTANCE in the cache.
 */
package coroutine.impl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextContinuation extends BaseContinuation {
    /**
     * Null until intercepted() first runs; transient, so it is not serialized.
     */
    private transient Continuation<Object> intercepted;
    private final CoroutineContext context;

    public ContextContinuation(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext c = this.context;
        Intrinsics.checkNotNull(c);
        return c;
    }

    @Override
    protected void releaseIntercepted() {
        Continuation<Object> intercepted = this.intercepted;
        // Only a real wrapper is released; when no interceptor wrapped this frame, the cache holds
        // this frame itself.
        if (intercepted != null && intercepted != this) {
            ContinuationInterceptor interceptor = (ContinuationInterceptor)getContext().get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(interceptor);
            interceptor.releaseInterceptedContinuation(intercepted);
        }
        // Later intercepted() calls return this marker instead of intercepting again.
        this.intercepted = (Continuation)CompletedContinuation.INSTANCE;
    }

    public ContextContinuation(Continuation<Object> completion) {
        // Takes the completion's context; a null completion leaves the context null, and
        // getContext then fails its null check.
        this(completion, completion != null ? completion.getContext() : null);
    }

    public final Continuation<Object> intercepted() {
        Continuation<Object> answer = intercepted;
        if (answer == null) {
            ContinuationInterceptor interceptor = (ContinuationInterceptor)getContext().get(ContinuationInterceptor.Key);
            // Falls back to this frame when the context has no interceptor or the interceptor
            // returns null.
            if (interceptor == null || (answer = interceptor.interceptContinuation(this)) == null) {
                answer = this;
            }
            intercepted = answer;
        }
        return answer;
    }
}
