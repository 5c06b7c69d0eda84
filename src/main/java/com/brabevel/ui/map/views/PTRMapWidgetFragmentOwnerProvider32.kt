/*
 * Forwards each invocation to the owner producer, storing nothing, so each call yields that
 * producer's current result.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.ViewModelStoreOwner

internal class PTRMapWidgetFragmentOwnerProvider32(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
