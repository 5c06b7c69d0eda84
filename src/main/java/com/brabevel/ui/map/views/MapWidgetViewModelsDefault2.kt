/*
 * Calls the owner producer and casts its result to ViewModelStoreOwner; any other result fails at
 * the cast.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.ViewModelStoreOwner

class MapWidgetViewModelsDefault2(private val ownerProducer: () -> Any?) : () -> ViewModelStoreOwner
{
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
