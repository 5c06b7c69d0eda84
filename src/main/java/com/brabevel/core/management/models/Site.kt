/*
 * Represents a site feature backed by a native object, with its buildings fetched through the
 * shared Pointr instance's site manager. Loading the native library happens once when the class is
 * initialized. Identity for equality and hashing is the pair of internal and external identifiers.
 */
package com.brabevel.core.management.models

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

@JniAccess(method = ["constructor", "constructor"], source = ["DataManagerListenerWrapper.hpp"])
open class Site internal constructor(
        cppSharedPtr: CppSharedPtr
) : PTRFeature(cppSharedPtr = cppSharedPtr) {

    companion object {
        /**
         * Companion init runs when Site is first initialized, so the native library is loaded
         * before any external call.
         */
        init {
            Pointr.loadLibrary()
        }
    }

    /**
     * Blocks for the result and gives an empty list when no Pointr instance or site manager
     * exists.
     */
    val buildings: List<Building>
        get() = Pointr.getPointr()?.siteManager?.getBuildings(identifier) ?: listOf()

    /**
     * When Pointr or its site manager is null nothing happens, so onComplete is never called.
     */
    fun getBuildings(onComplete: ((buildings: List<Building>) -> Unit)? = null) {
        Pointr.getPointr()?.siteManager?.getBuildings(identifier, onComplete)
    }

    private external fun getBuildings0(cppSharedPtr: CppSharedPtr): List<Building>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance never equals a plain Site.
        if (javaClass != other?.javaClass) return false
        other as Site
        if (identifier != other.identifier) return false
        if (externalIdentifier != other.externalIdentifier) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, keeping equal sites in the same hash bucket.
        var result = 31 + identifier.hashCode()
        result = 31 * result + externalIdentifier.hashCode()
        return result
    }

    override fun toString(): String {
        return "[ internalIdentifier = ${identifier}," +
                "externalIdentifier = $externalIdentifier, title = $name]"
    }
}
