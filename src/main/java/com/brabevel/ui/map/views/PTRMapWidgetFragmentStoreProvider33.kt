/*
 * Supplies the owner's ViewModelStore, deferring resolution of the lazy owner until this is first
 * invoked.
 */
package com.brabevel.ui.map.views

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class PTRMapWidgetFragmentStoreProvider33(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
    }
