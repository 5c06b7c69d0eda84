/*
 * Returns the ViewModelStore of the lazily resolved owner, so the owner is looked up only once a
 * store is needed.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class PTRMapWidgetFragmentStoreProvider3(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
    }
