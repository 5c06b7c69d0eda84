/*
 * Tells a RecyclerView diff which old and new direction rows are the same entry and whether a row
 * must be rebound. Identity uses the shown message or point name. Content checks allow small
 * numeric drift, so frequent live updates do not redraw rows that would look alike.
 */
package com.brabevel.ui.map.views.wayfinding.floating_wayfinding_header

import androidx.recyclerview.widget.DiffUtil
import kotlin.math.abs

internal class PTRDirectionItemViewModelDiffUtil : DiffUtil.ItemCallback<PTRDirectionItemViewModel>() {

    /**
     * The subtypes must match first; main and route directions then match on message text, and
     * points match on name.
     */
    override fun areItemsTheSame(oldItem: PTRDirectionItemViewModel, newItem: PTRDirectionItemViewModel): Boolean {
        return when (oldItem) {
            is PTRDirectionItemViewModel.MainDirectionModel -> {
                when (newItem) {
                    is PTRDirectionItemViewModel.MainDirectionModel -> oldItem.message == newItem.message
                    else -> false
                }
            }
            is PTRDirectionItemViewModel.RouteDirectionModel -> {
                when (newItem) {
                    is PTRDirectionItemViewModel.RouteDirectionModel -> oldItem.routeDirection.message == newItem.routeDirection.message
                    else -> false
                }
            }
            is PTRDirectionItemViewModel.Points -> when (newItem) {
                is PTRDirectionItemViewModel.Points -> oldItem.name == newItem.name
                else -> false
            }
        }
    }

    override fun areContentsTheSame(oldItem: PTRDirectionItemViewModel, newItem: PTRDirectionItemViewModel): Boolean {
        // Main directions stay equal within 2.0 of distance and 5.0 of time, so 120 vs 121.5 m and
        // 60 vs 64 s skip a rebind. Route directions need both durations non-null (!! throws
        // otherwise) and within 5 s, plus the same icon and either an equal distancePair.first or
        // a true second on the new item. Points compare with ==.
        return when (oldItem) {
            is PTRDirectionItemViewModel.MainDirectionModel -> when (newItem) {
                is PTRDirectionItemViewModel.MainDirectionModel ->
                    oldItem.message == newItem.message &&
                            abs(oldItem.distanceInMeters - newItem.distanceInMeters) <= 2.0 &&
                            abs(oldItem.timeInSeconds - newItem.timeInSeconds) <= 5.0
                else -> false
            }
            is PTRDirectionItemViewModel.RouteDirectionModel -> when (newItem) {
                is PTRDirectionItemViewModel.RouteDirectionModel ->
                    oldItem.routeDirection.message == newItem.routeDirection.message &&
                            (abs(oldItem.routeDirection.durationInSeconds!! - newItem.routeDirection.durationInSeconds!!) <= 5) &&
                            oldItem.routeDirection.iconRes == newItem.routeDirection.iconRes &&
                            (oldItem.routeDirection.distancePair.first == newItem.routeDirection.distancePair.first
                                    || newItem.routeDirection.distancePair.second)
                else -> false
            }
            else -> oldItem == newItem
        }
    }
}
