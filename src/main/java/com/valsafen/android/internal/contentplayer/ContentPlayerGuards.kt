@file:JvmName("ContentPlayerGuards")

package com.valsafen.android.internal.contentplayer

/**
 * Always throws and never returns, so it can stand in any expression.
 */
fun throwShouldBeHandledAboveContentPlayer(): Nothing {
    throw NotImplementedError("Should be handled above the ContentPlayer")
}
