package com.brabevel.ui.map.views

internal class MapLoadFailureReload(
    private val fragment: PTRMapFragment,
) : () -> Unit {
    /**
     * The style id being loaded wins over the site identifier; if both are null, nothing is
     * reloaded.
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
