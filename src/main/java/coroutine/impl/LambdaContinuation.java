/*
 * Continuation for suspending lambdas that also reports the lambda's parameter count through
 * FunctionBase.
 */
package coroutine.impl;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;

public abstract class LambdaContinuation extends ContextContinuation implements FunctionBase<Object> {
    private final int arity;

    public LambdaContinuation(int arity, Continuation<Object> completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        String result;
        // Without a completion it renders as a lambda through Reflection; with a completion it
        // uses the inherited "Continuation at" form.
        if (getCompletion() == null) {
            result = Reflection.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(result, "Reflection.renderLambdaToString(this)");
        } else {
            result = super.toString();
        }
        return result;
    }
}
