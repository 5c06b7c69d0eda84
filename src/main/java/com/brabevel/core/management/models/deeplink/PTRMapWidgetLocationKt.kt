@file:JvmName("PTRMapWidgetLocationKt")

package com.brabevel.core.management.models.deeplink

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositioningTypes

/**
 * Converts a POI to its corresponding map widget location.
 *
 * @receiver concerned POI.
 * @return appropriate map widget location for this POI.
 */
val Poi.mapWidgetLocation: PTRMapWidgetLocation
    get() {
        // Both identifiers depend on the POI's own external identifier. If it is neither blank nor
        // all-zero, it fills both slots with the external flag set. Otherwise the position's site
        // identifier and the POI identifier are used with the flag false.
        return PTRMapWidgetPoiLocation(
            PTRIdentifier(
                this.externalIdentifier.takeIf { it.isNotBlank() && it != "00000000-0000-0000-0000-000000000000" }
                    ?: this.position.siteIdentifier,
                this.externalIdentifier.isNotBlank() && this.externalIdentifier != "00000000-0000-0000-0000-000000000000"
            ), PTRIdentifier(
                this.externalIdentifier.takeIf { it.isNotBlank() && it != "00000000-0000-0000-0000-000000000000" }
                    ?: this.identifier,
                this.externalIdentifier.isNotBlank() && this.externalIdentifier != "00000000-0000-0000-0000-000000000000"
            )
        )
    }

/**
 * Converts a level to its corresponding map widget location.
 *
 * @receiver concerned level.
 * @return appropriate map widget location for this level.
 */
val Level.mapWidgetLocation: PTRMapWidgetLocation
    get() {
        // Site and building go through the fallback separately. A site can keep its external
        // identifier while the building falls back to its internal one, and each flag follows its
        // own choice. The level index passes through unchanged.
        return PTRMapWidgetLevelLocation(
            PTRIdentifier(
                this.building.site.externalIdentifier.takeIf { it.isNotBlank() && it != "00000000-0000-0000-0000-000000000000" }
                    ?: this.building.site.identifier,
                this.building.site.externalIdentifier.isNotBlank() && this.building.site.externalIdentifier != "00000000-0000-0000-0000-000000000000"
            ), PTRIdentifier(
                this.building.externalIdentifier.takeIf { it.isNotBlank() && it != "00000000-0000-0000-0000-000000000000" }
                    ?: this.building.identifier,
                this.building.externalIdentifier.isNotBlank() && this.building.externalIdentifier != "00000000-0000-0000-0000-000000000000"
            ), this.index
        )
    }

/**
 * Converts a building to its corresponding map widget location.
 *
 * @receiver concerned building.
 * @return appropriate map widget location for this building.
 */
val Building.mapWidgetLocation: PTRMapWidgetLocation
    get() {
        // This uses the same per-element fallback as levels: an external identifier is used only
        // when it is neither blank nor all-zero.
        return PTRMapWidgetBuildingLocation(
            PTRIdentifier(
                this.site.externalIdentifier.takeIf { it.isNotBlank() && it != "00000000-0000-0000-0000-000000000000" }
                    ?: this.site.identifier,
                this.site.externalIdentifier.isNotBlank() && this.site.externalIdentifier != "00000000-0000-0000-0000-000000000000"
            ), PTRIdentifier(
                this.externalIdentifier.takeIf { it.isNotBlank() && it != "00000000-0000-0000-0000-000000000000" }
                    ?: this.identifier,
                this.externalIdentifier.isNotBlank() && this.externalIdentifier != "00000000-0000-0000-0000-000000000000"
            )
        )
    }

/**
 * Converts a site to its corresponding map widget location.
 *
 * @receiver concerned site.
 * @return appropriate map widget location for this site.
 */
val Site.mapWidgetLocation: PTRMapWidgetLocation
    get() {
        // A blank or all-zero external identifier gives the internal identifier with the external
        // flag false.
        return PTRMapWidgetSiteLocation(
            PTRIdentifier(
                this.externalIdentifier.takeIf { it.isNotBlank() && it != "00000000-0000-0000-0000-000000000000" }
                    ?: this.identifier,
                this.externalIdentifier.isNotBlank() && this.externalIdentifier != "00000000-0000-0000-0000-000000000000"
            )
        )
    }

/**
 * Converts a feature to its corresponding map widget location.
 *
 * @receiver concerned object.
 * @return appropriate map widget location for this object, null if the location is not valid.
 */
val PTRFeature.mapWidgetLocation: PTRMapWidgetLocation?
    get() {
        // The typed checks run before the coordinate path so these features keep their own
        // location type. Only other features reach the coordinate form.
        if (this is Level) return this.mapWidgetLocation
        if (this is Building) return this.mapWidgetLocation
        if (this is Site) return this.mapWidgetLocation
        if (this is Poi) return this.mapWidgetLocation
        // A feature with an invalid position or an all-zero site identifier has no location.
        if (!this.position.isValid() || this.position.siteIdentifier == "00000000-0000-0000-0000-000000000000") return null
        // Coordinate locations always carry internal identifiers. A level index equal to
        // INVALID_INTEGER becomes null, which leaves the level unspecified.
        return PTRMapWidgetCoordinateLocation(
            PTRIdentifier(this.position.siteIdentifier, false),
            PTRIdentifier(this.position.buildingIdentifier, false),
            if (this.position.levelIndex != PositioningTypes.INVALID_INTEGER) this.position.levelIndex
            else null,
            this.position.lat,
            this.position.lon,
            this.name
        )
    }
