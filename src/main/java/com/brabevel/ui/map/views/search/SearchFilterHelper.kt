/*
 * Narrows POI search results to one building, matched by the building identifier reached through
 * each POI's position level. A null building id means no filter in every function: inputs come
 * back unchanged, and the count map stores the overall total under the null key.
 */
package com.brabevel.ui.map.views.search

import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiGroup

internal object SearchFilterHelper {

    private fun Poi.buildingIdentifier(): String? {
        return position.level?.building?.identifier
    }

    fun countPoisByBuilding(poiGroups: List<PoiGroup>): Map<String?, Int> {
        val counts = mutableMapOf<String?, Int>()
        var total = 0
        for (group in poiGroups) {
            for (poi in group.poiList) {
                val id = poi.buildingIdentifier()
                counts[id] = (counts[id] ?: 0) + 1
                total++
            }
        }
        // Overwrites any count for POIs with no building, so the null entry is the grand total;
        // e.g. 3 POIs in A and 2 in B give {A=3, B=2, null=5}.
        counts[null] = total
        return counts
    }

    /** groups that contain at least one POI matching [buildingId]. Returns all groups when [buildingId] is null. */
    fun filterGroupsByBuilding(groups: List<PoiGroup>, buildingId: String?): List<PoiGroup> {
        if (buildingId == null) return groups
        return groups.filter { group ->
            group.poiList.any { it.buildingIdentifier() == buildingId }
        }
    }

    /** POIs and their corresponding durations, filtered. Returns all when [buildingId] is null. */
    fun filterPoisAndDurationsByBuilding(
        poiGroup: PoiGroup,
        buildingId: String?,
    ): Pair<List<Poi>, List<Int>> {
        val poiList = poiGroup.poiList
        // A duration the core could not give (null) reads as -1, the no-duration mark.
        val durationsList = poiGroup.durations.map { it ?: -1 }
        if (buildingId == null) return poiList to durationsList

        val poisOut = ArrayList<Poi>(poiList.size)
        val durationsOut = ArrayList<Int>(poiList.size)
        for (i in poiList.indices) {
            val poi = poiList[i]
            if (poi.buildingIdentifier() == buildingId) {
                poisOut.add(poi)
                // Durations pair with POIs by index; a missing entry becomes -1, e.g. POIs [p0,
                // p1] with durations [5] keep p1 with -1.
                durationsOut.add(durationsList.getOrElse(i) { -1 })
            }
        }
        return poisOut to durationsOut
    }

    fun filterPoisByBuilding(pois: List<Poi>, buildingId: String?): List<Poi> {
        if (buildingId == null) return pois
        return pois.filter { it.buildingIdentifier() == buildingId }
    }

    fun formatBuildingFilterLabel(name: String, count: Int): String {
        // Negative counts give the bare name; otherwise e.g. ("Hall", 1234) gives "Hall (1,234)",
        // with the separator following the default locale.
        if (count < 0) return name
        return String.format("%s (%,d)", name, count)
    }
}
