package com.brabevel.ui.map.views

/**
 * Callback for zoom to location that ignores errors
 */
internal object ZoomToLocationIgnoreCallback : (String?) -> Unit {
    /**
     * Treats success and error alike and does nothing with either.
     */
    override fun invoke(error: String?) = Unit
}
