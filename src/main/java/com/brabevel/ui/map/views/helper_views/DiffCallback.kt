/*
 * A DiffUtil callback comparing the list from the previous update call with the list from the
 * latest one. Items count as the same only when they are the same instance. Their contents match
 * when equals holds.
 */
package com.brabevel.ui.map.views.helper_views

import androidx.recyclerview.widget.DiffUtil

open class DiffCallback<T> : DiffUtil.Callback() {

    private var newList: MutableList<T> = mutableListOf()
    private var oldList: MutableList<T> = mutableListOf()

    override fun getNewListSize() = newList.size

    override fun getOldListSize() = oldList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItem(oldItemPosition) === newItem(newItemPosition)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItem(oldItemPosition) == newItem(newItemPosition)
    }

    fun oldItem(itemPosition: Int) = oldList.getOrNull(itemPosition)
    fun newItem(itemPosition: Int) = newList.getOrNull(itemPosition)

    /**
     * Each call moves the last new list into old, so two calls give the diff between them. A null
     * list counts as empty.
     */
    fun update(newList: List<T>?): DiffCallback<T> {
        oldList = this.newList.toMutableList()
        this.newList = newList?.toMutableList() ?: mutableListOf()

        return this
    }
}
