package com.brabevel.ui.map.managers

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.ui.map.models.PTRBuildingDetection
import com.brabevel.ui.map.models.PTRDetectionStrength
import com.brabevel.ui.map.models.PTRMapViewBounds
import com.brabevel.ui.map.models.PTRSiteDetection

class PTRSiteBuildingDetector {

    /**
     * Returns the share of base's area that overlaps target, or 0 when they don't overlap. For
     * example, a 1×2 base and a 0.5×1 overlap give 0.25.
     */
    private fun percentageOfIntersection(
        base: PTRMapViewBounds,
        target: PTRMapViewBounds
    ): Float {
        val baseSize = base.latitudeSpan * base.longitudeSpan

        val intersectionSize = base.intersect(target)?.let {
            it.latitudeSpan * it.longitudeSpan
        } ?: return 0f

        return (intersectionSize / baseSize).toFloat()
    }

//    Evaluates the site/building detection strengths and returns detected sites and buildings
    fun detect(
        mapboxMapBounds: PTRMapViewBounds,
        onVisible: (List<Site>, List<Building>) -> Unit,
        onFocused: (Site?, List<Building>) -> Unit
    ) {
        val buildingDetections = mutableListOf<PTRBuildingDetection>()
        val siteDetections = mutableListOf<PTRSiteDetection>()

//        Collect the sites whose bounds cover more than 2% of the map boundaries.
        for (site in Pointr.getPointr()?.siteManager?.getSites() ?: emptyList()) {
            val target = PTRMapViewBounds.ofSite(site) ?: continue
            val detectionStrength = percentageOfIntersection(mapboxMapBounds, target)

            if (detectionStrength > 0.02) {
                val siteDetectionStrength =
                    percentageOfIntersection(target, mapboxMapBounds)

                siteDetections += PTRSiteDetection(
                    site,
                    detectionStrength,
                    siteDetectionStrength
                )
            }
        }

        // Returning here keeps the reduce below from throwing on an empty list. Both callbacks
        // still fire, visible first.
        if (siteDetections.isEmpty()) {
            return onVisible(emptyList(), emptyList()).also {
                onFocused(null, listOf())
            }
        }

//        Find the site that's most strongly detected
        val focusedSiteDetection = siteDetections.reduce { a, b ->
            if (a.strength >= b.strength) a else b
        }

//        Collect the buildings of the focused site whose bounds cover at least 2% of the map boundaries.
        for (building in focusedSiteDetection.site.buildings) {
            // Only the focused site's buildings are checked, so every detection shares one site.
            val target = PTRMapViewBounds.ofBuilding(building) ?: continue
            val detectionStrength = percentageOfIntersection(mapboxMapBounds, target)

            if (detectionStrength >= 0.02) {
                val buildingDetectionStrength =
                    percentageOfIntersection(target, mapboxMapBounds)

                buildingDetections += PTRBuildingDetection(
                    building,
                    detectionStrength,
                    buildingDetectionStrength
                )
            }
        }

//        We're done detecting visible sites and buildings.
//        Return for visibility and start the processing of focus.
        onVisible(
            siteDetections.map { it.site },
            buildingDetections.map { it.building }
        )

//        If only one building is detected, default to that building as the focused building.
        if (buildingDetections.size == 1) {
            // A single building becomes the focus whatever its strength.
            return onFocused(
                buildingDetections.first().site,
                listOf(buildingDetections.first().building)
            )
        }

//        Otherwise, return high strength detections first
        buildingDetections.filter {
            it.strength == PTRDetectionStrength.High
        }.also { highStrengthDetections ->
            if (highStrengthDetections.isNotEmpty()) {
                // Every detection has the same site, so the first distinct one is the focused
                // site. toSet drops repeated buildings.
                return onFocused(
                    highStrengthDetections.map { it.site }.distinctBy { it.identifier }.first(),
                    highStrengthDetections.map { it.building }.toSet().toList()
                )
            }
        }

//        Return medium strength detections next
        buildingDetections.filter {
            it.strength == PTRDetectionStrength.Medium
        }.also { mediumStrengthDetections ->
            if (mediumStrengthDetections.isNotEmpty()) {
                return onFocused(
                    mediumStrengthDetections.map { it.site }.distinctBy { it.identifier }.first(),
                    mediumStrengthDetections.map { it.building }.toSet().toList()
                )
            }
        }

//        Return low strength detections next
        buildingDetections.filter {
            it.strength == PTRDetectionStrength.Low
        }.also { lowStrengthDetections ->
            val detectedBuildings =
                lowStrengthDetections.map { it.building }.toList()

            if (lowStrengthDetections.isNotEmpty()) {
                // Unlike the high and medium branches, duplicate buildings are kept here.
                return onFocused(
                    lowStrengthDetections.map { it.site }.distinctBy { it.identifier }.first(),
                    detectedBuildings
                )
            }
        }

//        Return the site if no building strength was found
        if (siteDetections.isNotEmpty()) {
            // Takes the strongest site found above.
            return onFocused(focusedSiteDetection.site, emptyList())
        }

//        Return empty focused data if there's no focused site
        return onFocused(null, emptyList())
    }
}
