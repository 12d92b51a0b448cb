/*
 * Runs a chain of coroutine frames, where each frame's completion is the caller that it resumes
 * when it finishes. resumeWith runs invokeSuspend on the current frame and turns any thrown
 * exception into a failure result. It then calls releaseIntercepted and passes the result to the
 * completion. The loop continues while the completion is another BaseContinuation, and any other
 * kind of completion gets resumeWith called on it directly. A frame that returns the suspension
 * marker stops the walk until something resumes it again.
 */
package coroutine.impl;

import java.io.Serializable;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for coroutine continuations; subclasses supply the state machine in invokeSuspend.
 */
public abstract class BaseContinuation implements Continuation<Object>, CoroutineStackFrame, Serializable {
    /**
     * The caller that receives this frame's result; resumeWith requires it to be non-null at every
     * step.
     */
    private final Continuation<Object> completion;

    public BaseContinuation(Continuation<Object> completion) {
        this.completion = completion;
    }

    /**
     * Called after each step of resumeWith, before the result is passed on to the completion.
     */
    protected void releaseIntercepted() {
        // Does nothing here,
        // Has implementation in ContextContinuation
    }

    public Continuation<Unit> create2(Object value, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        // Moves up to the caller only when the completion also carries frame information;
        // otherwise the frame chain ends here.
        return (CoroutineStackFrame)(completion instanceof CoroutineStackFrame ? completion : null);
    }

    protected abstract Object invokeSuspend(Object passedResult);

    @Override
    public final void resumeWith(Object passedResult) {
        BaseContinuation current = this;
        while (true) {
            // This loop unrolls recursion in current.resumeWith(param) to make saner and shorter stack traces on resume
            CoroutineUtils.probeCoroutineResumed(current);
            Continuation<Object> c = ((BaseContinuation)current).completion;
            Intrinsics.checkNotNull(c);
            try {
                Object outcome = current.invokeSuspend(passedResult);
                // The step suspended and will be resumed later, so neither releaseIntercepted nor
                // the completion runs now.
                if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return;
                }

                passedResult = outcome;
            } catch (Throwable exception) {
                // A thrown exception becomes a failure result and then flows on to the completion
                // just like a normal value.
                passedResult = ResultKt.createFailure(exception);
            }
            current.releaseIntercepted();
            // A completion of any other type is resumed through its own resumeWith, which ends the
            // walk here.
            if (!(c instanceof BaseContinuation)) {
                c.resumeWith(passedResult);
                return;
            }
            current = (BaseContinuation)c;
        }
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        return CoroutineDebug.getStackTraceElement(this);
    }

    public final Continuation<Object> getCompletion() {
        return completion;
    }

    @Override
    public String toString() {
        // Falls back to the class name when no stack trace element is available.
        Object stackTraceElement = getStackTraceElement();
        if (stackTraceElement == null) {
            stackTraceElement = getClass().getName();
        }
        return "Continuation at " + stackTraceElement;
    }
}
