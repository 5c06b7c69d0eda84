/*
 * A base adapter that keeps its own copy of the items and creates holders through a subclass. When
 * a holder reports a click position, the adapter turns it back into an item for the click
 * callbacks. setItems diffs the lists through the shared DiffCallback before swapping the
 * contents. The single-item methods edit the list and send the matching notify call. Lookups by
 * item use equals, through indexOf.
 */
package com.brabevel.ui.map.views.helper_views

import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

internal abstract class BaseRecyclerViewAdapter<T>(
    items: List<T>? = null,
    private var onItemClick: ((T) -> Unit)? = null,
    private var onItemLongClick: ((T) -> Unit)? = null,
    private val diffCallback: DiffCallback<T> = DiffCallback()
    ) : RecyclerView.Adapter<BaseRecyclerViewHolder<T>>() {

    /**
     * This is the private backing list. getItems returns shallow copies of it, so callers can't
     * change its order or size.
     */
    private val items = arrayListOf<T>()
    val isEmpty
        get() = items.isEmpty()

    fun first(): T = items.first()
    fun firstOrNull(): T? = items.firstOrNull()

    abstract fun createNewViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<T>

    init {
        items?.let { this.items.addAll(it) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItems(): ArrayList<T> {
        return items.clone() as ArrayList<T>
    }

    fun getItems(predicate: (T) -> Boolean): List<T> {
        val itemsToReturn = arrayListOf<T>()
        val iterator = getItems().iterator()
        while (iterator.hasNext()) {
            val nextItem = iterator.next()
            if (predicate(nextItem)) itemsToReturn.add(nextItem)
        }
        return itemsToReturn
    }

    fun getItem(position: Int): T? {
        return items.getOrNull(position)
    }

    /**
     * Maps the -1 that indexOf returns for a missing item to null.
     */
    fun indexOf(item: T): Int? {
        return items.indexOf(item).run {
            return if (this <= -1) {
                null
            } else {
                this
            }
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<T>, position: Int) {
        getItem(position)?.let { holder.bindItem(it) }
    }

    /**
     * Callbacks are captured when a holder is created. Calling setItemClickListener later affects
     * only holders created after the call.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<T> {
        return createNewViewHolder(parent, viewType).also {
            // The position is resolved to an item at tap time. A position past the end of the list
            // produces no callback.
            onItemClick?.let { click ->
                it.setItemClickListener { itemPosition -> getItem(itemPosition)?.let(click) }
            }

            onItemLongClick?.let { longClick ->
                it.setItemLongClickListener { itemPosition -> getItem(itemPosition)?.let(longClick) }
            }
        }
    }

    fun setItemClickListener(onItemClick: ((T) -> Unit)) {
        this.onItemClick = onItemClick
    }

    fun setItemLongClickListener(onItemLongClick: ((T) -> Unit)) {
        this.onItemLongClick = onItemLongClick
    }

    open fun setItems(items: List<T>?) {
        // The diff compares against the list passed to the previous setItems call, as kept by
        // diffCallback. It does not compare against the current backing list.
        diffCallback.update(items)

        DiffUtil.calculateDiff(diffCallback).also {
            it.dispatchUpdatesTo(this)
        }

        this.items.also {
            it.clear()
            items?.let { itemsToAdd ->
                it.addAll(itemsToAdd)
            }
        }
    }

    fun removeItem(item: T) {
        val index = indexOf(item)
        if (index != null) {
            removeItem(index)
        } else {
            Log.w("BaseRecyclerViewAdapter", "The item to be removed could not found in this adapter -> $item")
        }
    }

    fun removeItem(position: Int) {
        // Positions at or past the end of the list are ignored.
        if (items.size >= 0 && items.size > position) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun updateItem(item: T) {
        val index = indexOf(item)
        if (index != null) {
            updateItem(item, index)
        } else {
            Log.w("BaseRecyclerViewAdapter", "The item to be updated could not found in this adapter -> $item")
        }
    }

    fun updateItem(item: T, position: Int) {
        if (items.size >= 0 && items.size > position) {
            items[position] = item
            notifyItemChanged(position)
        }
    }

    fun addItem(item: T, position: Int) {
        // position must be in 0..size, otherwise add throws.
        items.add(position, item)
        notifyItemInserted(position)
    }

    fun addItems(items: List<T>) {
        // For example, with 3 items present and 2 added, the inserts are reported at positions 3
        // and 4.
        val lastIndex = itemCount
        this.items.addAll(items)
        notifyItemRangeInserted(lastIndex, items.size)
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    companion object {
        const val TAG = "BaseRecyclerViewAdapter"
    }
}
