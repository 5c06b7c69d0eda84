package com.brabevel.core.management.models

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

/**
 * Building class which defines a structure in a generic terms consists of one or more [Level]s.
 * It's subclass of [PTRFeature] class.
 */
@JniAccess(method = ["constructor","constructor"],source = ["DataManagerListenerWrapper.hpp","SiteManager.cpp"])
open class Building internal constructor(cppSharedPtr: CppSharedPtr) : PTRFeature(cppSharedPtr) {

    /**
     * Retrieving the site entity that the building is located within.
     */
    open val site: Site by lazy { Site(getSite0(cppSharedPtr)) }

    /**
     * The list is fetched once on first access and cached; later reads do not go back to native
     * code.
     */
    open val levels: List<Level> by lazy { getLevels0(cppSharedPtr) }

    /**
     * Determining the default level of a building.
     */
    open val defaultLevel : Level by lazy { Level(getDefaultLevel0(cppSharedPtr)) }

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }

    /**
     * Comparing site forces the lazy native site lookup on both buildings.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        if (identifier != (other as Building).identifier) return false
        if (externalIdentifier != other.externalIdentifier) return false
        if (site != other.site) return false
        return true
    }

    /**
     * Site is left out of the hash. This stays consistent with equals, because buildings that are
     * equal always share both identifiers.
     */
    override fun hashCode(): Int {
        var result = 31 + identifier.hashCode()
        result = 31 * result + externalIdentifier.hashCode()
        return result
    }

    override fun toString(): String {
        return "[ internalIdentifier = $identifier," +
                "externalIdentifier = $externalIdentifier," +
                " title = $name," +
                "site = $site" +
                "]"
    }

    private external fun getDefaultLevel0(nativeRef: CppSharedPtr): CppSharedPtr

    private external fun getLevels0(nativeRef: CppSharedPtr): MutableList<Level>

    private external fun getSite0(nativeRef: CppSharedPtr): CppSharedPtr
}
