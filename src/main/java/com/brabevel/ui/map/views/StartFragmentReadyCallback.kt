package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener

/**
 * Callback passed to advertise once the fragment is ready
 */
internal class StartFragmentReadyCallback(
    @Suppress("UNUSED_PARAMETER") fragment: PTRMapFragment,
) : (PTRListener) -> Unit {
    /**
     * Does nothing; the fragment argument is accepted but never stored.
     */
    override fun invoke(listener: PTRListener) {}

}
