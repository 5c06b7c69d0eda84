/*
 * Wraps a native feature object held through a CppSharedPtr and exposes its fields to Kotlin. The
 * identifier is read natively at construction, while the other fields are each fetched by a JNI
 * call on first access and then cached. The secondary constructor first builds the native object
 * from Kotlin values, then hands the returned pointer to the primary constructor. Equality is
 * decided in native code, and the hash comes from the native string form.
 */
package com.brabevel.core.geojson

import com.brabevel.core.geometry.Geometry
import com.brabevel.core.management.Pointr
import com.brabevel.core.positioning.model.Position
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.util.CppSharedPtr
import java.util.UUID

open class PTRFeature internal constructor(cppSharedPtr: CppSharedPtr) : PositionAware(cppSharedPtr) {

    /**
     * Read eagerly at construction; the internal setter changes only this Kotlin field and makes
     * no native call.
     */
    var identifier: String = getFid0(cppSharedPtr)
        internal set

    /**
     * Each lazy property calls its native getter once on first read and reuses that value
     * afterwards, so later native-side changes are not seen here.
     */
    val externalIdentifier by lazy { getEid0(cppSharedPtr) }

    val typeCode by lazy { getTypeCode0(cppSharedPtr) }

    val geometry by lazy { getGeometry0(cppSharedPtr) }

    val attributes: Map<String, Any?> by lazy { getProperties0(cppSharedPtr) }

    open val name: String by lazy { getName0(cppSharedPtr) }

    val extraData by lazy { getExtraData0(cppSharedPtr) }

    /**
     * The name travels as the "name" attribute: a given map is copied and that key set,
     * overwriting any existing one, so {"floor": 2} with name "Lobby" becomes {"floor": 2, "name":
     * "Lobby"}; with no map, only {"name": name} is sent.
     */
    constructor(
        identifier: UUID = UUID.randomUUID(),
        externalIdentifier: String = "",
        name: String = "",
        typeCode: String = "",
        geometry: Geometry,
        position: Position,
        attributes: Map<String, Any>? = null
    ) : this(
        createFeature(
            identifier.toString(),
            externalIdentifier,
            typeCode,
            geometry.cppSharedPtr,
            position.cppSharedPtr,
            attributes?.toMutableMap()?.also { it["name"] = name } ?: mapOf("name" to name)
        )
    )

    companion object {

        // Loads the native library when the companion is first initialised, so its external
        // functions can be bound.
        init {
            Pointr.loadLibrary()
        }

        @JvmStatic
        private external fun createFeature0(
            fid: String,
            eid: String,
            typeCode: String,
            geometryPtr: CppSharedPtr,
            positionAwarePtr: CppSharedPtr,
            attributes: Map<String, Any>
        ): CppSharedPtr

        internal fun createFeature(
            identifier: String,
            externalIdentifier: String,
            typeCode: String,
            geometryPtr: CppSharedPtr,
            positionAwarePtr: CppSharedPtr,
            attributes: Map<String, Any>
        ) = createFeature0(
            identifier, externalIdentifier, typeCode, geometryPtr, positionAwarePtr, attributes
        )
    }

    /**
     * Asks native code on every call instead of reading the cached attributes map.
     */
    fun getAttribute(key: String): Any? = getProperty0(cppSharedPtr, key)

    /**
     * Only another PTRFeature can be equal, and the two native objects are compared in native
     * code.
     */
    override fun equals(other: Any?): Boolean = when (other) {
        is PTRFeature -> isEqual0(cppSharedPtr, other.cppSharedPtr)
        else -> false
    }

    /**
     * Built from toString, so each call crosses into native code.
     */
    override fun hashCode() = toString().hashCode()

    override fun toString() = toString0(cppSharedPtr)

    /**
     * Matches only the exact, case-sensitive type code "mark-my-car".
     */
    fun isCar() = typeCode == "mark-my-car"

    private external fun getFid0(thisPtr: CppSharedPtr): String

    private external fun getEid0(thisPtr: CppSharedPtr): String

    private external fun getTypeCode0(thisPtr: CppSharedPtr): String

    private external fun getGeometry0(thisPtr: CppSharedPtr): Geometry

    private external fun getProperty0(cppSharedPtr: CppSharedPtr, key: String): Any

    private external fun getName0(cppSharedPtr: CppSharedPtr): String

    private external fun getExtraData0(cppSharedPtr: CppSharedPtr): Map<String, Any?>

    private external fun getProperties0(cppSharedPtr: CppSharedPtr): HashMap<String, Any?>

    private external fun isEqual0(aSharedPtr: CppSharedPtr, bSharedPtr: CppSharedPtr): Boolean

    private external fun toString0(cppPoi: CppSharedPtr): String
}
