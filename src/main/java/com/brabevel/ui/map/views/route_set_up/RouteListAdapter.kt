/*
 * Shows route setup rows in a RecyclerView as one header layout and one suggestion layout, and
 * passes a tapped suggestion row to onSuggestionClick. Rows arrive through submitList on the
 * ListAdapter base and are diffed by RouteRowDiff. getItemViewType picks the layout,
 * onCreateViewHolder inflates the matching binding and onBindViewHolder fills it. The
 * showAllHeaderInList flag is read at bind time to show or collapse the header.
 */
package com.brabevel.ui.map.views.route_set_up

import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.ListAdapter

import com.brabevel.ui.databinding.ItemPoiSuggestionBinding
import com.brabevel.ui.databinding.ItemRouteHeaderBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.util.getRoutePanelLocationText
import com.brabevel.ui.util.isRtl

internal class RouteListAdapter(private val onSuggestionClick: (RouteRow.Suggestion) -> Unit) :
    ListAdapter<RouteRow, androidx.recyclerview.widget.RecyclerView.ViewHolder>(RouteRowDiff) {

    /**
     * Changing the value rebinds only the first Header row through notifyItemChanged. Setting the
     * same value again, or having no Header in the list, triggers nothing.
     */
    var showAllHeaderInList: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                val idx = currentList.indexOfFirst { it is RouteRow.Header }
                if (idx >= 0) notifyItemChanged(idx)
            }
        }

    private companion object {
        const val TYPE_SUGGESTION = 1
        const val TYPE_HEADER = 2
    }

    /**
     * Header rows get the header layout, and every other row kind shares the suggestion layout.
     */
    override fun getItemViewType(position: Int): Int =
        when (getItem(position)) {
            is RouteRow.Header -> TYPE_HEADER
            is RouteRow.Suggestion, is RouteRow.Footer -> TYPE_SUGGESTION
        }

    override fun onCreateViewHolder(
        parent: android.view.ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = android.view.LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            val vb = ItemRouteHeaderBinding.inflate(inflater, parent, false)
            HeaderVH(vb)
        } else {
            val vb = ItemPoiSuggestionBinding.inflate(inflater, parent, false)
            ItemVH(vb)
        }
    }

    /**
     * The holder's class decides the cast, so the row at this position must be the kind
     * getItemViewType mapped to that layout.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemVH -> holder.bind(getItem(position) as RouteRow.Suggestion, onSuggestionClick)
            is HeaderVH -> holder.bind(getItem(position) as RouteRow.Header, showAllHeaderInList)
        }
    }

    class HeaderVH(private val vb: ItemRouteHeaderBinding) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(vb.root) {

        /**
         * Text, visibility, height, colors and direction are all set on every bind, so a recycled
         * holder keeps nothing from the row it showed before.
         */
        fun bind(item: RouteRow.Header, visible: Boolean) {
            with(vb) {
                headerTitle.setText(item.titleResId)
                itemView.isVisible = visible
                // Ensure it truly takes no space when hidden
                if (!visible) itemView.updateLayoutParams { height = 0 } else itemView.updateLayoutParams {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // Colors are read from the shared theme on each bind, so a theme change appears
                // only once rows are rebound.
                headerTitle.setBackgroundColor(PTRMapWidgetFragment.theme.backgroundColor.v900)
                headerTitle.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v600)

                if (root.context.isRtl) {
                    headerTitle.textDirection = View.TEXT_DIRECTION_RTL
                } else {
                    headerTitle.textDirection = View.TEXT_DIRECTION_LTR
                }
            }
        }
    }

    class ItemVH(private val vb: ItemPoiSuggestionBinding) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(vb.root) {

        /**
         * The click listener is replaced on each bind, so a recycled row reports the suggestion it
         * shows now rather than an earlier one.
         */
        fun bind(item: RouteRow.Suggestion, onClick: (RouteRow.Suggestion) -> Unit) {
            with(vb) {
                poiTitle.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v1000)
                poiSubtitle.setTextColor(PTRMapWidgetFragment.theme.foregroundColor.v600)
                poiTitle.text = item.poi.name
                poiSubtitle.text = getRoutePanelLocationText(item.poi)
                root.setOnClickListener { onClick(item) }

                if (root.context.isRtl) {
                    poiTitle.textDirection = View.TEXT_DIRECTION_RTL
                    poiSubtitle.textDirection = View.TEXT_DIRECTION_RTL
                } else {
                    poiTitle.textDirection = View.TEXT_DIRECTION_LTR
                    poiSubtitle.textDirection = View.TEXT_DIRECTION_LTR
                }
            }
        }
    }
}
