package com.brabevel.core.wayfinding.session

/**
 * The ordinal is passed to and read from native code, so declaration order must not change.
 */
enum class RouteSessionAbortReason {
    /**
     * No specific reason.
     */
    NONE,

    SWITCH_TO_STATIC
}
