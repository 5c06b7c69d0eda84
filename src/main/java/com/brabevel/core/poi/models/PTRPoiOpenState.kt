package com.brabevel.core.poi.models

/**
 * Enum for possible schedule states.
 */
enum class PTRPoiOpenState {
    /**
     * The lowercase names are the enum names themselves, so renaming a constant changes name(),
     * and reordering the constants changes ordinal().
     */
    open,
    closesSoon,
    closed,
    opensSoon,
    open247,
    unknown
}
