package com.brabevel.ui.map.views

/**
 * Accepts a nullable string result and discards it; null is fine.
 */
internal object FocusCoordinateStringAction : (String?) -> Unit {
    override fun invoke(p1: String?) {
        // The result is ignored
    }
}
