package com.brabevel.core.management.models

import com.brabevel.core.util.JniAccess

/**
 * Data Types includes all the Data that can be fetched from Data Manager such as [Site] & [Building] Data
 */
@JniAccess(method = arrayOf("constructor","constructor","createPerformanceMeasurementParams0"),source = arrayOf("DataManagerListenerWrapper.hpp","PerformanceMeasurementParams.cpp"))
enum class DataType(val value: Int) {
    Unknown(-1),
    Poi(0),
    Beacon(1),
    Obstacle(2),
    Config(3),
    Zone(4),
    Maps(5),
    Graph(6),
    Versions(7),
    Geofence(8),
    Codec(9),
    Sites(10),
    /**
     * No constant uses the value 11.
     */
    FeatureType(12),
    BeaconUuid(13),
    Client(14),
    Buildings(15),
    MapContent(16),
    Personas(17);



    companion object {

        @JniAccess(method = ["createPerformanceMeasurementParams0"],source = ["PerformanceMeasurementParams.cpp"])
        fun fromInt(value: Int): DataType {
            // Unrecognised inputs fall back to Unknown instead of throwing.
            return values().firstOrNull { it.value == value } ?: Unknown
        }
    }

    override fun toString(): String {
        return name
    }
}
