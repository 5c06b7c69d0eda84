package com.brabevel.core.management

import com.brabevel.core.poi.models.PoiCategory

/**
 * Adapts the category listener to a single callback.
 */
internal class CategoriesCallbackAdapter(private val callback: (List<PoiCategory>?) -> Unit): PoiManagerImpl.InternalListener
{
    override fun onCategories(categories: List<PoiCategory>, error: String?)
    {
        // On error the callback gets null instead of the list.
        callback(if (error == null) categories else null)
    }
}
