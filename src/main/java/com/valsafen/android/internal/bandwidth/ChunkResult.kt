/*
 * Tells the meter whether a scanned chunk started a new mdat box.
 */
package com.valsafen.android.internal.bandwidth

internal data class ChunkResult(
    val didStartNewMdat: Boolean
)
