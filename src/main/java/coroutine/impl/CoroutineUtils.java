/*
 * Holds creation and resumption hooks that only check their argument for null. Also holds an
 * intercepted helper that returns the completion itself, cast to the requested type, without
 * consulting any interceptor.
 */
package coroutine.impl;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class CoroutineUtils {
    public static final void probeCoroutineCreated(Continuation<?> frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
    }

    public static final <T> Continuation<T> intercepted(Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        Object result = completion;
        return (Continuation<T>)result;
    }

    public static final void probeCoroutineResumed(Continuation<?> frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
    }
}
