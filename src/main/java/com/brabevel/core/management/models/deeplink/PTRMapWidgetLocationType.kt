package com.brabevel.core.management.models.deeplink

/**
 * Indicate the type of geographic element targeted by the deep link.
 */
enum class PTRMapWidgetLocationType {
    // region Members
    /**
     * Site, top most geographical element.
     */
    site,

    /**
     * Building, see [Building].
     */
    building,

    /**
     * Level.
     */
    level,

    /**
     * Point of interest, see [Poi].
     */
    poi,

    /**
     * Arbitrary coordinate.
     */
    coordinate
    // endregion
}
