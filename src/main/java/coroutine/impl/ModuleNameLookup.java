/*
 * Finds the Java module name of a continuation's class through reflection, so it still loads on
 * runtimes that lack the module API. The first getModuleName call resolves Class.getModule,
 * Module.getDescriptor and ModuleDescriptor.name once and stores them in a static cache. If any of
 * those lookups throws, the all-null FALLBACK is cached instead, and every later call returns
 * null. Each reflective step that yields null also ends the lookup with null.
 */
package coroutine.impl;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

final class ModuleNameLookup {

    public static final ModuleNameLookup INSTANCE = new ModuleNameLookup();

    /**
     * Null until the first lookup, then either the resolved methods or FALLBACK; it is not
     * synchronized, so concurrent first calls may each resolve and store equivalent results.
     */
    private static ModuleMethods cachedLookup;
    private static final ModuleMethods FALLBACK;

    private ModuleNameLookup() {
    }

    private final ModuleMethods loadModuleLookup(BaseContinuation continuation) {
        try {
            Method getModuleMethod = Class.class.getDeclaredMethod("getModule");
            // The module classes are loaded through the continuation's own class loader.
            Method getDescriptorMethod = continuation.getClass().getClassLoader().loadClass("java.lang.Module").getDeclaredMethod("getDescriptor");
            Method getNameMethod = continuation.getClass().getClassLoader().loadClass("java.lang.module.ModuleDescriptor").getDeclaredMethod("name");
            ModuleMethods lookup = new ModuleMethods(getModuleMethod, getDescriptorMethod, getNameMethod);
            cachedLookup = lookup;
            return lookup;
        } catch (Exception exception) {
            cachedLookup = FALLBACK;
            return FALLBACK;
        }
    }

    public final String getModuleName(BaseContinuation continuation) {
        try {
            Intrinsics.checkNotNullParameter(continuation, "continuation");
            ModuleMethods lookup = cachedLookup;
            if (lookup == null) {
                lookup = loadModuleLookup(continuation);
            }
            ModuleMethods DUMMY = FALLBACK;
            // Identity check: FALLBACK means the module API could not be resolved on this runtime.
            if (lookup == DUMMY) {
                return null;
            }

            Method getModule = lookup.getModuleMethod;
            if (getModule == null) {
                return null;
            }
            Object module = getModule.invoke(continuation.getClass());
            if (module == null) {
                return null;
            }
            Method getDescriptor = lookup.getDescriptorMethod;
            if (getDescriptor == null) {

                return null;
            }

            Object descriptor = getDescriptor.invoke(module);
            // An unnamed module has no descriptor, so classes outside named modules end here.
            if (descriptor == null) {

                return null;
            }
            Method getNameMethod = lookup.getNameMethod;
            Object name;
            if (getNameMethod != null) {
                name = getNameMethod.invoke(descriptor);
            } else {
                name = null;
            }

            // Only a String name is returned; any other result gives null.
            if (name instanceof String) {
                return (String) name;

            }
            return null;
        } catch (Throwable exception) {
            // Rethrows whatever invoke threw, checked exceptions included, unchanged and without
            // declaring them.
            throw sneakyThrow(exception);
        }
    }

    // Rethrows checked reflection exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // All-null sentinel that getModuleName compares by identity.
        FALLBACK = new ModuleMethods((Method) null, (Method) null, (Method) null);
    }

    private static final class ModuleMethods {
        public final Method getModuleMethod;
        public final Method getDescriptorMethod;
        public final Method getNameMethod;

        public ModuleMethods(Method getModuleMethod, Method getDescriptorMethod, Method getNameMethod) {
            this.getModuleMethod = getModuleMethod;
            this.getDescriptorMethod = getDescriptorMethod;
            this.getNameMethod = getNameMethod;
        }
    }
}
