package com.brabevel.core.management.models.deeplink

/**
 * Available widget actions types
 */
enum class PTRMapWidgetActionType {
    /**
     * Focus a location with precedence.
     */
    focus,

    /**
     * Trigger a wayfinding to a location with precedence from the default location.
     */
    wayfinding,

    /**
     * Trigger a static wayfinding to a location with precedence from the default location.
     */
    staticWayfinding,

    /**
     * Trigger a wayfinding to show a category.
     */
    category,

    /**
     * Action to widget build display mode
     */
    mcar,

    /**
     * Action to widget build display mode
     */
    car
}
