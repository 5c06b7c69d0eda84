/*
 * Supplies route step rows to a RecyclerView built on BaseRecyclerViewAdapter. onBindViewHolder
 * passes binding to the base adapter, and createNewViewHolder inflates ItemRouteStepBinding and
 * wraps it in a RouteStepViewHolder.
 */
package com.brabevel.ui.map.views.route

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import com.brabevel.ui.databinding.ItemRouteStepBinding
import com.brabevel.ui.map.viewmodels.route.RouteStepItemViewModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.helper_views.BaseRecyclerViewAdapter
import com.brabevel.ui.map.views.helper_views.BaseRecyclerViewHolder

internal class RouteStepListAdapter : BaseRecyclerViewAdapter<RouteStepItemViewModel>() {
    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<RouteStepItemViewModel>, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        (viewHolder as RouteStepViewHolder).itemBinding
    }

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<RouteStepItemViewModel> {
        // No parent is passed to inflate, so the inflater does not apply layout params to the item
        // root.
        val binding = ItemRouteStepBinding.inflate(LayoutInflater.from(parent.context))
        return RouteStepViewHolder(binding).apply {
            // Theme colors are set once when a holder is created, not on each bind, so recycled
            // holders keep the colors they were given at creation.
            val theme = PTRMapWidgetFragment.theme
            itemBinding.routeStepDirectionImageView.imageTintList =
                ColorStateList.valueOf(theme.themeColor.baseColor)
            itemBinding.routeStepMessageTextView.setTextColor(theme.foregroundColor.v1000)
            itemBinding.routeStepDistanceTextView.setTextColor(theme.foregroundColor.v1000)
        }
    }
}
