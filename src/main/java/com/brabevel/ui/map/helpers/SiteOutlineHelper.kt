/*
 * Pushes outline features for the site manager's sites and their buildings into a map style as
 * four GeoJSON sources: a fill and a symbol source for sites, and the same pair for buildings.
 * Both site sources share one feature collection, and both building sources share another. A call
 * made off the UI thread is reposted to it. A repeated call updates the existing sources in place
 * instead of adding new ones.
 */
package com.brabevel.ui.map.helpers

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.PointrExecutor
import com.brabevel.ui.util.extensions.getMapFeature
import org.maplibre.android.maps.Style
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection

internal class SiteOutlineHelper {

    companion object {
        const val SITE_OUTLINE_FILL_SOURCE_ID = "site-outline_fill_source_ptr"
        const val SITE_OUTLINE_SYMBOL_SOURCE_ID = "site-outline_symbol_source_ptr"

        const val BUILDING_OUTLINE_FILL_SOURCE_ID = "building-outline_fill_source_ptr"
        const val BUILDING_OUTLINE_SYMBOL_SOURCE_ID = "building-outline_symbol_source_ptr"
    }

    /**
     * Lazy, so the executor is only built the first time a call arrives off the UI thread.
     */
    private val executor by lazy { PointrExecutor(SiteOutlineHelper::class.java.toString()) }

    fun addSiteOutline(style: Style) {
        // Off the UI thread, the whole call is reposted through the executor with the same style
        // and this invocation returns, so the style is only touched on the UI thread.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                addSiteOutline(style)
            }
            return
        }

        val siteFeatures = mutableListOf<Feature>()
        val buildingFeatures = mutableListOf<Feature>()

        // If the SDK instance, its site manager or the site list is null, the block never runs,
        // both lists stay empty and the sources below get empty collections. The map result is
        // discarded and only fills the lists. For example, two sites with three and one buildings
        // yield 2 site features and 4 building features.
        Pointr.getPointr()?.siteManager?.getSites()?.map { site ->
            siteFeatures.add(site.getMapFeature("symbol_site-outline_ptr").getMapboxFeature())
            val buildings = site.buildings.map { building ->
                building.getMapFeature("symbol_building-outline_ptr")
            }

            buildingFeatures.addAll(buildings.map { building -> building.getMapboxFeature() })
        }

        val siteFeatureCollection = FeatureCollection.fromFeatures(siteFeatures)
        val buildingFeatureCollection = FeatureCollection.fromFeatures(buildingFeatures)

        // Each source is looked up by ID and, if present, gets the new data through setGeoJson;
        // only a missing source is created and added, so the style never receives a second source
        // under the same ID.
        val siteFillSource = style.getSourceAs<GeoJsonSource>(SITE_OUTLINE_FILL_SOURCE_ID)
        if(siteFillSource != null) {
            siteFillSource.setGeoJson(siteFeatureCollection)
        } else {
            GeoJsonSource(SITE_OUTLINE_FILL_SOURCE_ID, siteFeatureCollection).also { source ->
                style.addSource(source)
            }
        }

        val siteSymbolSource = style.getSourceAs<GeoJsonSource>(SITE_OUTLINE_SYMBOL_SOURCE_ID)
        if (siteSymbolSource != null) {
            siteSymbolSource.setGeoJson(siteFeatureCollection)
        } else {
            GeoJsonSource(SITE_OUTLINE_SYMBOL_SOURCE_ID, siteFeatureCollection).also { source ->
                style.addSource(source)
            }
        }

        val buildingFillSource = style.getSourceAs<GeoJsonSource>(BUILDING_OUTLINE_FILL_SOURCE_ID)
        if (buildingFillSource != null) {
            buildingFillSource.setGeoJson(buildingFeatureCollection)
        } else {
            GeoJsonSource(BUILDING_OUTLINE_FILL_SOURCE_ID, buildingFeatureCollection).also { source ->
                style.addSource(source)
            }
        }

        val buildingSymbolSource = style.getSourceAs<GeoJsonSource>(BUILDING_OUTLINE_SYMBOL_SOURCE_ID)
        if (buildingSymbolSource != null) {
            buildingSymbolSource.setGeoJson(buildingFeatureCollection)
        } else {
            GeoJsonSource(BUILDING_OUTLINE_SYMBOL_SOURCE_ID, buildingFeatureCollection).also { source ->
                style.addSource(source)
            }
        }
    }
}
