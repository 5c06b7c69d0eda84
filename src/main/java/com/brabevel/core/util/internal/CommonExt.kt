/*
 * Returns the receiver unless it is null; only then is block evaluated.
 */
package com.brabevel.core.util.internal

internal inline infix fun <R> R?.orElse(block: () -> R): R = this ?: block()
