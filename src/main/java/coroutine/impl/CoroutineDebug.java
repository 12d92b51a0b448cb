package coroutine.impl;

import java.lang.reflect.Field;

import kotlin.coroutines.jvm.internal.DebugMetadata;

final class CoroutineDebug {

    private CoroutineDebug() {
    }

    /**
     * Where the frame stands in its source, read from the DebugMetadata on the frame's class: the
     * line is the one of the frame's current label. Returns null for a class without that metadata.
     */
    static StackTraceElement getStackTraceElement(BaseContinuation continuation) {
        DebugMetadata metadata = continuation.getClass().getAnnotation(DebugMetadata.class);
        if (metadata == null) {
            return null;
        }
        int label = getLabel(continuation);
        int lineNumber = label < 0 ? -1 : metadata.l()[label];
        String moduleName = ModuleNameLookup.INSTANCE.getModuleName(continuation);
        String moduleAndClass = moduleName == null ? metadata.c() : moduleName + "/" + metadata.c();
        return new StackTraceElement(moduleAndClass, metadata.m(), metadata.f(), lineNumber);
    }

    /**
     * The label of the suspension point last passed, or -1 before the first one or when the class
     * has no label field.
     */
    private static int getLabel(BaseContinuation continuation) {
        try {
            Field field = continuation.getClass().getDeclaredField("label");
            field.setAccessible(true);
            Object label = field.get(continuation);
            return (label instanceof Integer ? (Integer) label : 0) - 1;
        } catch (Exception exception) {
            return -1;
        }
    }
}
