/*
 * Enumerates the events of a POI detail view, from directions to restoring defaults.
 */
package com.brabevel.core.poi.models

enum class PoiDetailViewEvent {
    Directions,
    Navigate,
    Expand,
    Collapse,
    Dismiss,
    RestoreToDefault
}
