package com.brabevel.core.management

/**
 * Adapts the category listener to a single callback.
 */
internal class CategoriesCallbackAdapter(private val callback: (List<Category>?) -> Unit): PoiManagerImpl.InternalListener
{
    override fun onCategories(categories: List<Category>, error: String?)
    {
        // The error is discarded; the callback always gets the list.
        callback(categories)
    }
}
