/*
 * Lists wayfinding directions in three row kinds: route steps, the main live direction and named
 * points. getItemViewType maps each model subclass to a number, and onCreateViewHolder turns that
 * number back into the holder type that onBindViewHolder expects. The adapter holds three colours.
 * setColors stores them for holders created later and also pushes them to rows already bound
 * through a payload, so only colours are redrawn. updateAccordingToLocale forces a full rebind of
 * every row instead. Step rows report clicks to the optional listener.
 */
package com.brabevel.ui.map.views.wayfinding.floating_wayfinding_header

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.brabevel.ui.databinding.WayfindingRoutePointDirectionItemBinding
import com.brabevel.ui.databinding.WayfindingRouteStepDirectionItemBinding

internal class DirectionsAdapter(
    private var textColor: Int, // Text color of step and point items
    private var liveDirectionTextColor: Int, // Text color of the main direction item
    private var liveDirectionSubTextColor: Int, // Sub text color of main direction and step items
) : ListAdapter<PTRDirectionItemViewModel, ViewHolder>(PTRDirectionItemViewModelDiffUtil()) {

    internal interface DirectionsClickListener {
        fun onDirectionStepClicked(stepIndex: Int)
    }

    var listener: DirectionsClickListener? = null

    /**
     * These numbers must match the branches in onCreateViewHolder. For example, a list of
     * [MainDirectionModel, RouteDirectionModel, Points] yields types 1, 0, 2.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is PTRDirectionItemViewModel.RouteDirectionModel -> 0
            is PTRDirectionItemViewModel.MainDirectionModel -> 1
            is PTRDirectionItemViewModel.Points -> 2
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each holder type comes from getItemViewType, so the matching cast holds. The click
        // reports the holder's current position at click time.
        when(holder) {
            is PTRDirectionStepViewHolder -> holder.bind(getItem(position) as PTRDirectionItemViewModel.RouteDirectionModel, onClickListener = {
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    listener?.onDirectionStepClicked(currentPosition)
                }
            })
            is PTRDirectionPointsViewHolder -> holder.bind(getItem(position) as PTRDirectionItemViewModel.Points)
            is PTRDirectionMainDirectionViewHolder -> holder.bind(getItem(position) as PTRDirectionItemViewModel.MainDirectionModel)
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // If any payload is the colour marker, only colours are reapplied and the full bind is
        // skipped. An empty payload list, or one with other payloads only, falls through to the
        // full bind.
        payloads.forEach { payload ->
            if (payload == PAYLOAD_ALL_COLORS) {
                when(holder) {
                    is PTRDirectionStepViewHolder -> holder.updateColors(textColor, liveDirectionSubTextColor)
                    is PTRDirectionPointsViewHolder -> holder.updateTextColor(textColor)
                    is PTRDirectionMainDirectionViewHolder -> holder.updateColors(liveDirectionTextColor, liveDirectionSubTextColor)
                }
                return
            }
        }
        this.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            // Step rows and the main direction row use the same item layout but different holders
            // and colours.
            0 -> PTRDirectionStepViewHolder(WayfindingRouteStepDirectionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), textColor, liveDirectionSubTextColor)
            1 -> PTRDirectionMainDirectionViewHolder(WayfindingRouteStepDirectionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), liveDirectionTextColor, liveDirectionSubTextColor)
            else -> PTRDirectionPointsViewHolder(WayfindingRoutePointDirectionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), textColor)
        }
    }

    /**
     * The stored fields feed onCreateViewHolder, so rows created after this call also get the new
     * colours. When the list is empty, nothing needs notifying.
     */
    fun setColors(newTextColor: Int, newLiveTextColor: Int, newLiveSubTextColor: Int) {
        textColor = newTextColor
        liveDirectionTextColor = newLiveTextColor
        liveDirectionSubTextColor = newLiveSubTextColor
        if (itemCount > 0) {
            notifyItemRangeChanged(0, itemCount, PAYLOAD_ALL_COLORS)
        }
    }

    /**
     * Sending no payload makes every visible row go through the full bind, which rebuilds text and
     * layout for the current locale.
     */
    fun updateAccordingToLocale() {
        if (itemCount > 0) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    companion object {
        private const val PAYLOAD_ALL_COLORS = "payload_all_colors"
    }
}
