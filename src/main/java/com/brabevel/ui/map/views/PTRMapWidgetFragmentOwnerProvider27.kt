/*
 * Delegates every call to the supplied producer, with no caching, returning whatever owner it
 * gives.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.ViewModelStoreOwner

internal class PTRMapWidgetFragmentOwnerProvider27(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
