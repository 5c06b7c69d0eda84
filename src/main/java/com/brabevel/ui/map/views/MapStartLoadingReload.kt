package com.brabevel.ui.map.views

internal class MapStartLoadingReload(private val fragment: PTRMapFragment) : () -> Unit {
    /**
     * The loading style id is tried first, then the site identifier; with neither, loadMap is not
     * called.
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
