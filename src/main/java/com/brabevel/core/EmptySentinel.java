/*
 * Exposes one shared, field-less instance through INSTANCE and holds no state.
 */
package com.brabevel.core;

public final class EmptySentinel {
    public static final EmptySentinel INSTANCE = new EmptySentinel();
}
