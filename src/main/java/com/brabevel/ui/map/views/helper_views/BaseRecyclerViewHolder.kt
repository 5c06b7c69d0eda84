package com.brabevel.ui.map.views.helper_views

/**
 * Generics are erased, so this cast is unchecked and a wrong item type fails only when bound.
 */
internal fun BaseRecyclerViewHolder<*>.any(): BaseRecyclerViewHolder<Any> {
    return this as BaseRecyclerViewHolder<Any>
}
