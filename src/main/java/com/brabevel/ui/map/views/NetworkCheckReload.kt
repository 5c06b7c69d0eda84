package com.brabevel.ui.map.views

internal class NetworkCheckReload(private val fragment: PTRMapFragment) : () -> Unit {
    /**
     * Falls back to the site identifier when no style is loading; with neither, this does nothing.
     */
    override fun invoke() {
        // Reload the style being loaded, or the site's map if there is none
        (fragment.currentlyLoadingStyleId.get()
            ?: fragment.site?.identifier)?.let {
                fragment.loadMap(
                    it
                )
            }
    }
}
