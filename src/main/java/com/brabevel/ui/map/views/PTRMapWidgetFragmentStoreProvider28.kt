/*
 * Gives the owner's ViewModelStore, resolving the lazy owner delegate only when the store is first
 * requested.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class PTRMapWidgetFragmentStoreProvider28(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
    }
