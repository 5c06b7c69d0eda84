/*
 * Supplies the ViewModel factory: the store owner's default factory if the owner offers one,
 * otherwise the fragment's own default factory.
 */
package com.brabevel.ui.map.views

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

class MapWidgetViewModelsDefault10(private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory
{
    override fun invoke(): ViewModelProvider.Factory {
        // Reading ownerDelegate.value resolves the lazy owner on first use; an owner that is not
        // HasDefaultViewModelProviderFactory falls through to the fragment's factory.
        return ownerDelegate.value.let { owner ->
            (owner as? HasDefaultViewModelProviderFactory)?.let { hasDefaultFactory ->
                hasDefaultFactory.defaultViewModelProviderFactory
            }
        } ?: this.fragment.defaultViewModelProviderFactory
    }
}
