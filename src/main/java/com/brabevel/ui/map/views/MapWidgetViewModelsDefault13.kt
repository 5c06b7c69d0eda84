/*
 * Returns the ViewModelStore of the lazily held owner, resolving that Lazy on the first invocation
 * if needed.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class MapWidgetViewModelsDefault13(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore
{
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
