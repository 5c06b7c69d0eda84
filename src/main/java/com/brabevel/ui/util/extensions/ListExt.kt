/*
 * Reverses into a new list; size zero or one is only copied.
 */
package com.brabevel.ui.util.extensions

internal fun <T> Iterable<T>.reversedList() = if (this is Collection && this.size <= 1) this.toList() else this.toMutableList().apply { reverse() }
