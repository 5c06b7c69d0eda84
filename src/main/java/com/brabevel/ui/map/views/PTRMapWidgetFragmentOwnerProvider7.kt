/*
 * Calls the given producer anew on each invocation and returns its owner without keeping it.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.ViewModelStoreOwner

internal class PTRMapWidgetFragmentOwnerProvider7(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
