/*
 * Models the route list's row kinds: a titled header, a place suggestion whose category defaults
 * to ALL, and a single footer.
 */
package com.brabevel.ui.map.views.route_set_up

import androidx.annotation.StringRes

import com.brabevel.core.poi.models.Poi

internal sealed class RouteRow {
    data class Header(@StringRes val titleResId: Int) : RouteRow()
    data class Suggestion(val poi: Poi, val category: Category = Category.ALL) : RouteRow()

    data object Footer : RouteRow()

    enum class Category { SUGGESTED, ALL }
}
