/*
 * Fills the search fragment's category grid with the given categories and hides its loading
 * spinner and text. The fragment's shared adapter goes into a four-column vertical grid, the list
 * is submitted, and the view is resized only in the base or categories layout state.
 */
package com.brabevel.ui.map.views.search

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.ui.map.models.PTRSearchLayoutState

internal class CategoriesUiArranger(
    private val fragment: SearchFragment,
    private val cats: List<PoiCategory>
) {
    fun arrange() {

        fragment.initialCategoriesLoaded = true

        // Each binding access is null-safe, so with no binding these view steps are skipped while
        // the flag, submission and resize still run.
        fragment.searchBinding?.categoriesGrid?.adapter = fragment.categoriesListAdapter
        fragment.searchBinding?.categoriesGrid?.layoutManager = GridLayoutManager(fragment.context, 4, RecyclerView.VERTICAL, false)
        fragment.searchBinding?.categoriesGrid?.visibility = View.VISIBLE
        fragment.searchBinding?.categoriesGrid?.isNestedScrollingEnabled = true

        fragment.categoriesListAdapter.submitList(cats)

        if (fragment.layoutState == PTRSearchLayoutState.Base ||
            fragment.layoutState == PTRSearchLayoutState.Categories) {
            fragment.setViewHeight()
        }

        fragment.searchBinding?.categoryLoadingProgressBar?.visibility = View.GONE
        fragment.searchBinding?.loadingCategoriesText?.visibility = View.GONE
    }
}
