/*
 * Chooses CreationExtras for ViewModel creation in three steps: the caller's producer if present
 * and non-null, then the owner's default extras, then CreationExtras.Empty.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

class MapWidgetViewModelsDefault19(private val extrasProducer: (() -> CreationExtras?)?, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> CreationExtras
{
    override fun invoke(): CreationExtras {
        // The lazy owner is read only when the producer is absent or returns null.
        return extrasProducer?.invoke() ?: ownerDelegate.value.let { owner ->
            (owner as? HasDefaultViewModelProviderFactory)?.let { hasDefaultFactory ->
                hasDefaultFactory.defaultViewModelCreationExtras
            }
        } ?: CreationExtras.Empty
    }
}
