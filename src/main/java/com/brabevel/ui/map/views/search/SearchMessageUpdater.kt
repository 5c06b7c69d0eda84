/*
 * Sets the search message from a string resource id; null or non-positive ids, or a fragment
 * without context, clear it.
 */
package com.brabevel.ui.map.views.search

import com.brabevel.ui.databinding.SearchViewBinding

private class SearchMessageUpdater(
    private val binding: SearchViewBinding,
    private val fragment: SearchFragment
) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        binding.searchViewMessageTv.text = integer?.takeIf { it > 0 }?.let { fragment.context?.getString(it) } ?: ""
    }
}
