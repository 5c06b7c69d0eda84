/*
 * Holds only string constants, with no logic: short keys for POI attributes in feature data, type
 * codes for special POIs, and names for map images, layers and sources. Most layer, source and
 * image names end in "_ptr", while a few, such as "route-portal", "mark-my-car" and the Mapbox
 * names, do not. Being const val, each value is inlined into the code that uses it, so changing
 * one needs that code to be recompiled.
 */
package com.brabevel.core.poi.models

/**
 * Keys and identifiers used for POIs and map layers.
 */
class MapConstants {
    /**
     * Placed in the companion, so callers write MapConstants.nameKey without creating an instance.
     */
    companion object {
        /**
         * Name of a POI.
         */
        const val nameKey = "name"
        /**
         * Level ID of a POI.
         */
        const val levelKey = "lvl"
        /**
         * Feature ID of a POI.
         */
        const val featureIdKey = "fid"
        /**
         * Feature eid of a POI.
         */
        const val featureEidKey = "eid"
        /**
         * Site ID of a POI.
         */
        const val siteIdKey = "sid"
        /**
         * Building ID of a POI, if there is any.
         */
        const val buildingIdKey = "bid"
        /**
         * Type code of a POI
         */
        const val typeCodeKey = "typeCode"

        /**
         * Custom layer key for POIs.
         */
        const val customLayerKey = "customLayerId"
        /**
         * Message of a POI.
         */
        const val messageKey = "message"
        /**
         * Bearing of a POI.
         */
        const val BEARING_KEY = "bearing"
        /**
         * Circle radius of a POI.
         */
        const val circleRadiusKey = "circleRadiusKey"
        /**
         * Whether the POI symbol is allowed to overlap others.
         */
        const val shouldAllowOverlap = "shouldAllowOverlap"

        /**
         * MARK_CAR_TYPE_CODE has the same text as LAYER_MARK_MY_CAR, and
         * STATIC_ROUTE_SOURCE_TYPE_CODE the same as LAYER_STATIC_ROUTE_SOURCE. They are still
         * separate constants, so editing one leaves the other unchanged.
         */
        const val MARK_CAR_TYPE_CODE = "mark-my-car"
        const val PATH_PORTAL_TYPE_CODE = "path-portal-type-code"
        const val QUICK_ACCESS_TYPE_CODE = "quick-access"
        const val STATIC_ROUTE_SOURCE_TYPE_CODE = "static-route-source"

        /**
         * Short keys for the excluded and included persona lists, in the same terse style as
         * "lvl", "fid" and "sid".
         */
        const val EXCLUDED_PERSONAS_KEY = "epids"
        const val INCLUDED_PERSONAS_KEY = "ipids"

        const val MARK_CAR_TITLE_KEY = "mark_my_car_title"
        const val MARK_CAR_POI_KEY = "mark_my_car_poi"

        /**
         * Image names; all except IMAGE_MARK_MY_CAR_PIN ("ic_car_pin") end in "_ptr".
         */
        const val IMAGE_ROUTE_ARROW = "ic_route-arrow_ptr"
        const val IMAGE_MARK_MY_CAR_PIN = "ic_car_pin"
        const val IMAGE_NAME_KEY = "image-name_ptr"
        const val IMAGE_SELECTED_PTR = "image_selected_ptr"
        const val IMAGE_STATIC_SOURCE_PTR = "image_static_source_ptr"

        /**
         * Nothing here appends this suffix; each constant below spells it out, so changing
         * PTR_SUFFIX does not rename any of them.
         */
        const val PTR_SUFFIX = "_ptr"

        const val LAYER_PATH_PORTAL = "route-portal"
        const val LAYER_FILL_BUILDING_OUTLINE = "fill_building-outline_ptr"
        const val LAYER_FILL_SITE_OUTLINE_IDENTIFIER = "fill_site-outline_ptr"
        /**
         * Holds the same string as LAYER_FILL_BUILDING_OUTLINE, so both names refer to one layer
         * id; editing only one makes them differ.
         */
        const val LAYER_FILL_BUILDING_OUTLINE_IDENTIFIER = "fill_building-outline_ptr"
        const val LAYER_BUILDING_OUTLINE_IDENTIFIER = "symbol_building-outline_ptr"
        const val LAYER_SITE_OUTLINE_IDENTIFIER = "symbol_site-outline_ptr"
        const val LAYER_POI_HIGHLIGHT_FEATURE = "layer_source_selected_ptr"
        const val LAYER_QUICK_ACCESS_PTR = "symbol_quick-access_ptr"
        const val LAYER_QUICK_ACCESS_SELECTED_PTR = "symbol_quick-access-selected_ptr"
        const val LAYER_ROUTE_IDENTIFIER = "route_default_ptr"
        const val LAYER_STATIC_ROUTE_SOURCE = "static-route-source"
        const val LAYER_MARK_MY_CAR = "mark-my-car"

        /**
         * Source ids, each with its own "_ptr" ending written into the value.
         */
        const val SOURCE_SITE_OUTLINE_FILL_IDENTIFIER = "site-outline_fill_source_ptr"
        const val SOURCE_BUILDING_OUTLINE_IDENTIFIER = "building-outline_fill_source_ptr"
        const val SOURCE_BUILDING_SYMBOL_IDENTIFIER = "building-outline_symbol_source_ptr"
        const val SOURCE_CUSTOM_ANNOTATIONS_IDENTIFIER = "source_custom_annotations_ptr"
        const val SOURCE_CUSTOM_FEATURES_IDENTIFIER = "source_custom_features_ptr"
        const val SOURCE_SITE_OUTLINE_SYMBOL_IDENTIFIER = "site-outline_symbol_source_ptr"
        const val SOURCE_SITE_OUTLINE_IDENTIFIER = "source_site_outline_ptr"
        const val SOURCE_QUICK_ACCESS_PTR = "source_quick-access_ptr"
        const val SOURCE_ROUTE_IDENTIFIER = "source_route_ptr"
        const val SOURCE_SELECTED_IDENTIFIER = "source_selected_ptr"
        const val SOURCE_TRANSITIONS_IDENTIFIER = "source_transitions_ptr"
        const val SOURCE_IDENTIFIER = "source_ptr"
        const val SOURCE_ANNOTATIONS_PTR = "source_annotations_ptr"

        const val ROUTE_ARROW_SOURCE_ID = "source_route-arrow_ptr"
        const val ROUTE_ARROW_SYMBOL_LAYER_ID = "symbol_route-arrow_ptr"

        const val ANNOTATION_IMAGE_SUFFIX = "-image"
        const val SYMBOL_ANNOTATIONS_PTR = "symbol_annotations_ptr"
        const val SYMBOL_TRANSITIONS_PTR = "symbol_transitions_ptr"
        const val SYMBOL_SELECTED_PTR = "symbol_selected_ptr"

        /**
         * These bare stems appear inside the outline layer and source ids above, for example
         * "symbol_site-outline_ptr".
         */
        const val SITE_OUTLINE = "site-outline"
        const val BUILDING_OUTLINE = "building-outline"

        /**
         * Unlike the ids above, these Mapbox names have no "_ptr" ending.
         */
        const val MAPBOX_LAYER_META_BUILDINGS = "meta-buildings"
        const val MAPBOX_LAYER_BUILDINGS = "buildings"
        const val MAPBOX_LAYER_BUILDINGS_3D = "buildings-3D"

        const val MAPBOX_LOCATION_LAYER_PREFIX = "mapbox-location"
        const val MAPBOX_LOCATION_BEARING_ICON_IMAGE_NAME =
                "mapbox-location-bearing-icon"
        /**
         * A plain prefix string, "parking", with no suffix.
         */
        const val LEVEL_ACCESS_TYPE_PARK_PREFIX = "parking"
    }
}
