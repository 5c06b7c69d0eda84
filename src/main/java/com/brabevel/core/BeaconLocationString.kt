/*
 * Formats a beacon's x, y and floor into one hyphen-joined string on each call.
 */
package com.brabevel.core

import com.brabevel.core.positioning.model.DisplayBeacon

internal class BeaconLocationString(private val beacon: DisplayBeacon): () -> String {

    override fun invoke(): String {
        return "${beacon.x}-${beacon.y}-${beacon.floor}"
    }
}
