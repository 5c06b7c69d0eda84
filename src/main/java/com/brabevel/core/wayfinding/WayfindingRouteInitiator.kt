/*
 * Tells native code what started a route session, sent by ordinal.
 */
package com.brabevel.core.wayfinding

enum class WayfindingRouteInitiator {
    USER,
    SWITCH_FROM_STATIC,
}
