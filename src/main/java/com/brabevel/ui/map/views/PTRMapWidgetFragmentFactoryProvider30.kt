/*
 * Picks the factory that builds view models, using the owner's default factory if it has one and
 * the fragment's default otherwise.
 */
package com.brabevel.ui.map.views

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class PTRMapWidgetFragmentFactoryProvider30(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    /**
     * When the resolved owner lacks a default factory, the fragment's factory is returned instead.
     */
    override fun invoke(): ViewModelProvider.Factory = ownerDelegate.value.let { owner ->
            owner as? HasDefaultViewModelProviderFactory
        }?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
