/*
 * Feeds LevelViewModel items into RecyclerView rows. DiffCallback treats two items as the same row
 * when their level's externalIdentifier matches, and as unchanged only when the models are equal.
 * Each LevelVH passes its item to the row's level view and sends taps to the shared
 * LevelClickListener.
 */
package com.brabevel.ui.map.views.level_selector

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.brabevel.ui.databinding.RowLevelSelectorBinding
import com.brabevel.ui.map.viewmodels.level_selector.LevelViewModel

class LevelAdapter(private val clickListener: LevelClickListener) :
    ListAdapter<LevelViewModel, LevelAdapter.LevelVH>(DiffCallback) {

    override fun onBindViewHolder(holder: LevelVH, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelVH {
        return LevelVH(
            RowLevelSelectorBinding.inflate(LayoutInflater.from(parent.context)),
            clickListener
        )
    }

    interface LevelClickListener {
        fun onLevelClicked(item: LevelViewModel)
    }

    /**
     * An equal externalIdentifier with unequal models causes a rebind of the existing row rather
     * than a remove and insert.
     */
    object DiffCallback : DiffUtil.ItemCallback<LevelViewModel>() {
        override fun areItemsTheSame(oldItem: LevelViewModel, newItem: LevelViewModel): Boolean {
            return oldItem.level.externalIdentifier == newItem.level.externalIdentifier
        }

        override fun areContentsTheSame(oldItem: LevelViewModel, newItem: LevelViewModel): Boolean {
            return oldItem == newItem
        }
    }

    class LevelVH(
        private val binding: RowLevelSelectorBinding,
        private val onClick: LevelClickListener
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LevelViewModel) {
            binding.rowLevelView.setModel(item)
            // The listener is set again on each bind, so a recycled holder reports its current
            // item and not the one it showed before.
            binding.root.setOnClickListener { onClick.onLevelClicked(item) }
        }
    }

}
