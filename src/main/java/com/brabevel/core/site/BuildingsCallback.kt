/*
 * Wraps each native building pointer in a Building and passes the resulting list to the optional
 * callback.
 */
package com.brabevel.core.site

import com.brabevel.core.management.models.Building
import com.brabevel.core.util.CppSharedPtr

class BuildingsCallback(private val callback: ((List<Building>) -> Unit)?
) : SiteManagerImpl.InternalListener {

    override fun onBuildings(buildingPointers: List<CppSharedPtr>) {
        callback?.invoke( buildingPointers.map { Building(it)})
    }
}
