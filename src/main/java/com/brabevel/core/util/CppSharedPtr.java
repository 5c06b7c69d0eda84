package com.brabevel.core.util;

/**
 * Java handle of a native shared pointer. The native side creates it with the raw pointer value;
 * the pointer is freed through {@link CppSharedPtrReference} once this handle is collected.
 */
public final class CppSharedPtr {

    private final long cppPtr;

    public CppSharedPtr(long cppPtr) {
        this.cppPtr = cppPtr;
        CppSharedPtrReference.register(this, cppPtr);
    }

    public long get() {
        return cppPtr;
    }
}
