/*
 * Adds a suppressed exception to another through reflection, so the code still runs on platforms
 * where Throwable lacks addSuppressed. The nested ThrowableMethods scans Throwable's public
 * methods once, when its class is initialised, and caches what it finds. addSuppressed then
 * invokes the cached method, or does nothing when it is absent. Any error is rethrown unchecked
 * through sneakyThrow. createStrategy separately returns Kotlin's fallback thread-local Random.
 */
package app.throwables;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import java.lang.reflect.Method;

public class SuppressionHelper {
    /**
     * Attaches an exception to another one as suppressed, if the platform supports it.
     * @param cause The exception that receives the suppressed one
     * @param exception The exception to be attached
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            // Null arguments fail here with Kotlin's null-parameter exception, which the catch
            // below rethrows.
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method addSuppressedMethod = ThrowableMethods.INSTANCE.getAddSuppressedMethod();
            // A missing method leaves the exception unattached, with no error.
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable th) {
            // Rethrows any throwable, including checked reflection exceptions such as
            // InvocationTargetException, without declaring them.
            SuppressionHelper.sneakyThrow(th);
        }
    }

    public Random createStrategy() {
        return new FallbackThreadLocalRandom();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
        // Generic erasure removes the cast at runtime, so the original throwable is thrown as is
        // and the compiler asks for no throws clause.
        throw (T) exception;
    }

    private static final class ThrowableMethods {
        private final Method addSuppressedMethod;
        private final Method getSuppressedMethod;

        private ThrowableMethods() {
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methods, "throwableMethods");
            int i = methods.length;
            int j = 0;
            Method method = null;
            Method found = null;
            while (j < i) {
                Method singleMethod = methods[j];
                Intrinsics.checkNotNullExpressionValue(singleMethod, "it");
                if (Intrinsics.areEqual(singleMethod.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = singleMethod.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // Accepts addSuppressed only when its single parameter type is exactly
                    // Throwable. singleOrNull yields null for zero or several parameters, so those
                    // never match.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        found = singleMethod;
                        break;
                    }
                }
                ++j;
            }
            this.addSuppressedMethod = found;
            Method[] m = methods;
            int j2 = m.length;
            for (int j3 = 0; j3 < j2; ++j3) {
                Method singleMethod = m[j3];
                Intrinsics.checkNotNullExpressionValue(singleMethod, "it");
                // Takes the first public method named getSuppressed, whatever its parameters.
                if (!Intrinsics.areEqual(singleMethod.getName(), "getSuppressed")) continue;
                method = singleMethod;
                break;
            }
            this.getSuppressedMethod = method;
        }

        /**
         * Declared after the fields and built during class initialisation, so the method scan runs
         * once on first use of this class.
         */
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();

        public final Method getAddSuppressedMethod() {
            return this.addSuppressedMethod;
        }

        public final Method getGetSuppressedMethod() {
            return this.getSuppressedMethod;
        }
    }
}
