package coroutine.impl;

/**
 * Lets debug tools walk coroutine frames: each frame reports its caller and its source location.
 */
public interface CoroutineStackFrame {
    CoroutineStackFrame getCallerFrame();
    StackTraceElement getStackTraceElement();
}
