/*
 * Exposes one shared, field-less instance through INSTANCE and holds no state.
 */
package com.brabevel.core;

public final class EmptyMarker {
    public static final EmptyMarker INSTANCE = new EmptyMarker();
}
