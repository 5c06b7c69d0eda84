/*
 * Wraps a PTRFeature and converts it into a MapLibre GeoJSON Feature for rendering.
 * getMapboxFeature starts from the feature's geometry and adds short fixed keys for ids, name,
 * type, level, building and site. It then copies every attribute, keeping strings and numbers as
 * native properties and turning other values into JSON. When layerInternalIdentifier is set, the
 * result also carries a customLayerId property that ties it to a custom layer.
 */
package com.brabevel.ui.map.models

import com.google.gson.Gson
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.ui.util.extensions.mapboxFeature
import org.maplibre.geojson.Feature

class PTRMapFeature {

    ////////////////////////////////////////////////////////////////////////////////
    // PROPERTIES
    ////////////////////////////////////////////////////////////////////////////////

    // ------------------------------
    // region: Public Properties
    // ------------------------------

    val feature: PTRFeature

    // endregion

    // ------------------------------
    // region: Internal Properties
    // ------------------------------

    internal var layerInternalIdentifier: String? = null

    // endregion

    ////////////////////////////////////////////////////////////////////////////////
    // INITIALIZATION
    ////////////////////////////////////////////////////////////////////////////////

    // ------------------------------
    // region: Constructors
    // ------------------------------

    constructor(feature: PTRFeature) {
        this.feature = feature
    }

    /**
     * Delegates to the primary constructor for the feature, then records the layer id. Without
     * this constructor the id stays null.
     */
    constructor(feature: PTRFeature, layerInternalIdentifier: String) : this(feature) {
        this.layerInternalIdentifier = layerInternalIdentifier
    }

    // endregion

    ////////////////////////////////////////////////////////////////////////////////
    // MAPBOX FEATURE
    ////////////////////////////////////////////////////////////////////////////////

    // ------------------------------
    // region: Mapbox Feature Methods
    // ------------------------------

    internal fun getMapboxFeature(): Feature {

        // Properties are added to the Feature returned by the geometry's mapboxFeature extension,
        // and that same object is returned.
        val feature = this.feature.geometry.mapboxFeature

        // Primitives

        feature.addStringProperty("fid", this.feature.identifier)
        feature.addStringProperty("eid", this.feature.externalIdentifier)
        feature.addStringProperty("typeCode", this.feature.typeCode)
        feature.addStringProperty("name", this.feature.name)
        // Level is stored as a number, unlike the id fields, so map filters can compare it
        // numerically.
        feature.addNumberProperty("lvl", this.feature.position.levelIndex)
        feature.addStringProperty("bid", this.feature.position.buildingIdentifier)
        feature.addStringProperty("sid", this.feature.position.siteIdentifier)


        // Added only when set, so a feature built with the one-argument constructor carries no
        // customLayerId key.
        this.layerInternalIdentifier?.let {
            feature.addStringProperty("customLayerId", it)
        }
        // One Gson instance serves every non-primitive attribute in the loop.
        val gson = Gson()

        // Attributes
        for ((key, value) in this.feature.attributes) {

            // Attributes are added after the fixed keys, so an attribute named "name" or "lvl"
            // replaces the earlier value. Only String, Long and Double are kept native. An Int 3
            // or a Boolean goes to else and becomes a JSON primitive, and a map such as {"a":1}
            // becomes a JsonObject.
            when (value) {
                is String -> {
                    feature.addStringProperty(key, value)
                }
                is Long -> {
                    feature.addNumberProperty(key, value)
                }
                is Double -> {
                    feature.addNumberProperty(key, value)
                }
                else -> {
                    val json = gson.toJsonTree(value)
                    feature.addProperty(key, json)
                }
            }
        }

        return feature
    }

    // endregion
}
