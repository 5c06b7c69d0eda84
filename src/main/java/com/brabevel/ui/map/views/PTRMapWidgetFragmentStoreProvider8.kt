/*
 * Yields the ViewModelStore held by the owner, with the lazy owner resolved on the first call.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class PTRMapWidgetFragmentStoreProvider8(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
    }
