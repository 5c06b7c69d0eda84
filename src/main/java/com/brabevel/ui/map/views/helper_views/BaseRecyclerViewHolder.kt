package com.brabevel.ui.map.views.helper_views

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder that binds one item of type [T] and reports taps on its view by adapter position.
 */
internal open class BaseRecyclerViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The item last bound to this holder.
     */
    var item: T? = null
        private set

    open fun bindItem(item: T) {
        this.item = item
    }

    fun setItemClickListener(onClick: (Int) -> Unit) {
        itemView.setOnClickListener {
            bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(onClick)
        }
    }

    fun setItemLongClickListener(onLongClick: (Int) -> Unit) {
        itemView.setOnLongClickListener {
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnLongClickListener false
            onLongClick(position)
            true
        }
    }
}

/**
 * Generics are erased, so this cast is unchecked and a wrong item type fails only when bound.
 */
internal fun BaseRecyclerViewHolder<*>.any(): BaseRecyclerViewHolder<Any> {
    return this as BaseRecyclerViewHolder<Any>
}
