/*
 * Frees native memory tied to CppSharedPtr objects after the garbage collector finds them
 * phantom-reachable. register wraps each object and its native pointer in a reference on a shared
 * queue and keeps that reference in a concurrent set. A thread started in the static initializer
 * blocks on the queue, calls the native deleteCppPtr0 for each enqueued pointer, then drops the
 * reference from the set.
 */
package com.brabevel.core.util;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.nativecore.wrappers.Plog;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

class CppSharedPtrReference extends PhantomReference<CppSharedPtr> {

    private static final ReferenceQueue<CppSharedPtr> referenceQueue;
    /**
     * Keeps every registered reference strongly reachable; a phantom reference that was itself
     * collected would never be enqueued, and its pointer would never be freed.
     */
    private static final Set<CppSharedPtrReference> references;

    private final long cppPtr;

    static {
        // Loaded before the cleaner thread starts, since that thread calls the native
        // deleteCppPtr0.
        Pointr.loadLibrary();
        referenceQueue = new ReferenceQueue<>();
        references = Collections.newSetFromMap(new ConcurrentHashMap<>());
        // Background thread that frees the native pointers of collected references
        new Thread(Cleaner::loop).start();
    }

    private CppSharedPtrReference(CppSharedPtr referent, long cppPtr) {
        super(referent, referenceQueue);
        this.cppPtr = cppPtr;
    }

    static long getCppPtr(CppSharedPtrReference reference) {
        return reference.cppPtr;
    }

    static ReferenceQueue getReferenceQueue() {
        return referenceQueue;
    }

    static Set getReferences() {
        return references;
    }

    static void register(CppSharedPtr ptr, long cppPtr) {
        references.add(new CppSharedPtrReference(ptr, cppPtr));
    }

    public static class Cleaner {

        private static final AtomicBoolean shouldStop = new AtomicBoolean(false);
        private static volatile Thread worker;

        private Cleaner() {
        }

        private static native void deleteCppPtr0(long ptr);

        static void loop() {
            worker = Thread.currentThread();
            while (!shouldStop.get()) {
                try {
                    CppSharedPtrReference reference = (CppSharedPtrReference) getReferenceQueue().remove();
                    long cppPtr = getCppPtr(reference);

                    deleteCppPtr0(cppPtr);

                    getReferences().remove(reference);
                } catch (InterruptedException e) {
                    Plog.e(e.getMessage());
                }
            }
        }

        /**
         * The flag is set before the interrupt, so the woken loop logs the InterruptedException,
         * then sees the flag and exits.
         */
        static void stop() {
            shouldStop.set(true);
            Thread t = worker;
            if (t != null) {
                t.interrupt();
            }
        }
    }
}
