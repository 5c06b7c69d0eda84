/*
 * Four relations a POI can have to a location, from off site to same building and level.
 */
package com.brabevel.ui.map.viewmodels.search

enum class PoiLocationContext {
    OFF_SITE, DIFFERENT_BUILDING, SAME_BUILDING, SAME_BUILDING_AND_LEVEL
}
