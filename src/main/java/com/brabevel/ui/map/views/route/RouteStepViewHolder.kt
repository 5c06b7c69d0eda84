/*
 * Fills one route step row from its item: the icon, the message, the distance text and a "less
 * than" marker that shows only when the distance pair's flag is true.
 */
package com.brabevel.ui.map.views.route

import android.view.View
import com.brabevel.ui.databinding.ItemRouteStepBinding
import com.brabevel.ui.map.viewmodels.route.RouteStepItemViewModel
import com.brabevel.ui.map.views.helper_views.BaseRecyclerViewHolder

internal class RouteStepViewHolder(val itemBinding: ItemRouteStepBinding) : BaseRecyclerViewHolder<RouteStepItemViewModel>(itemBinding.root) {
    override fun bindItem(item: RouteStepItemViewModel) {
        super.bindItem(item)
        itemBinding.routeStepDirectionImageView.setImageResource(item.iconRes)
        itemBinding.routeStepMessageTextView.text = item.message
        itemBinding.routeStepDistanceTextView.text = item.distancePair.first
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout stays the same
        // with or without it.
        if (item.distancePair.second) {
            itemBinding.lessThanTextView.visibility = View.VISIBLE
        } else {
            itemBinding.lessThanTextView.visibility = View.INVISIBLE
        }
    }
}
