/*
 * Formats a MapWidgetState for logs, showing the level and its building by name instead of as
 * whole objects; JvmName fixes the Java facade class name.
 */
@file:JvmName("MapWidgetStateKt")

package com.brabevel.ui.map.maprefactor.model

fun MapWidgetState.toPrettyString(): String {
    // With no selectedLevel, both the level and building fields print as "null".
    return "MapWidgetState(" +
            "currentLayoutState=$currentLayoutState, " +
            "previousLayoutState=$previousLayoutState, " +
            "selectedLevel=${selectedLevel?.name}, " +
            "building= ${selectedLevel?.building?.name}, " +
            "userInteractionOccurred=$userInteractionOccurred, " +
            "error=$error" +
            ")"
}
