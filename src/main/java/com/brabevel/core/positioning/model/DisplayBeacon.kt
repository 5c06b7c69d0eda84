package com.brabevel.core.positioning.model

import com.brabevel.core.util.JniAccess

/**
 * Native code calls this constructor. For floor 2, x 1.5 and y 3.0, key is "2;1.5;3.0".
 */
@JniAccess(method = ["constructor"], source = ["PositionManagerListenerWrapper.hpp"])
class DisplayBeacon(
    @JvmField val x: Double,
    @JvmField val y: Double,
    val floor: Int,
    val accuracy: Double,
    val distance: Double,
) {
    // Identifies the beacon by its floor and coordinates
    val key: String by lazy { "$floor;$x;$y" }
}
