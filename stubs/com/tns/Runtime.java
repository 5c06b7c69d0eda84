// Stand-in for the NativeScript runtime (com.tns), the JavaScript engine that runs the video SDK's
// core (player.bundle.js). Neither the engine nor the bundle is in the repository: this runtime
// answers as an engine that has started with no bundle loaded. It starts and reports itself
// initialized, binding a Java object to the JavaScript module it names fails because no module can
// be found, and calling a JavaScript method on an object that was never bound fails.
package com.tns;

public final class Runtime {
    private static volatile boolean initialized;

    private Runtime() {
    }

    static void start() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Binds the object to an instance of the JavaScript class that implements it, found in the
     * module its {@link JavaScriptImplementation} names.
     */
    public static void initInstance(Object instance) {
        if (!initialized) {
            throw new NativeScriptException("The NativeScript runtime is not initialized");
        }
        JavaScriptImplementation implementation = instance.getClass().getAnnotation(JavaScriptImplementation.class);
        String module = implementation == null ? "<none>" : implementation.javaScriptFile();
        // No bundle is loaded, so no module resolves.
        throw new NativeScriptException("Failed to find module: \"" + module + "\", relative to: app/ (no bundle is loaded)"
                + " while creating " + instance.getClass().getName());
    }

    /**
     * Calls the method of the JavaScript instance bound to the object; with no bundle loaded no
     * object is ever bound.
     */
    public static Object callJSMethod(Object javaObject, String methodName, Class<?> retType, Object... args) {
        throw new NativeScriptException("Cannot call JavaScript method '" + methodName + "': no JavaScript instance is bound to "
                + javaObject.getClass().getName());
    }
}
