package com.brabevel.core.wayfinding

/**
 * Routing mode. Native code stores the mode by ordinal.
 */
enum class WayfindingMode {
    NORMAL,
    ACCESSIBLE
}
