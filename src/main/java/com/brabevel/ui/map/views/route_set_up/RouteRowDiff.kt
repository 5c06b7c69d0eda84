/*
 * Diffs route rows: suggestions match by place identifier, footers always match, and headers never
 * match. Matched rows rebind only when data class equality fails, for example when the category
 * changes.
 */
package com.brabevel.ui.map.views.route_set_up

internal object RouteRowDiff : androidx.recyclerview.widget.DiffUtil.ItemCallback<RouteRow>() {
    override fun areItemsTheSame(oldItem: RouteRow, newItem: RouteRow): Boolean {
        return when {
            oldItem is RouteRow.Suggestion && newItem is RouteRow.Suggestion -> oldItem.poi.identifier == newItem.poi.identifier
            oldItem is RouteRow.Footer && newItem is RouteRow.Footer -> true
            else -> false
        }
    }

    override fun areContentsTheSame(oldItem: RouteRow, newItem: RouteRow): Boolean = oldItem == newItem
}
