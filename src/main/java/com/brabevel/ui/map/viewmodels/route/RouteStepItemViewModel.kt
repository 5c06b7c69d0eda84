/*
 * Holds one displayable route step: icon resource, text, locale-formatted distance pair, duration
 * and a current-step flag. The secondary constructors fill it from a RouteDirection, one with the
 * regular icon and the direction's own message, the other with the static icon plus a
 * caller-supplied message and flag.
 */
package com.brabevel.ui.map.viewmodels.route

import android.content.Context

import com.brabevel.core.wayfinding.model.RouteDirection
import com.brabevel.ui.map.models.drawableRes
import com.brabevel.ui.map.models.staticDrawableRes
import com.brabevel.ui.util.convertDistanceByLocale

/**
 * durationInSeconds is null only when the primary constructor is called without it, because both
 * secondary constructors always pass the direction's duration.
 */
data class RouteStepItemViewModel(
    val iconRes: Int,
    val message: String,
    val distancePair: Pair<String, Boolean>,
    val durationInSeconds: Long? = null,
    var isCurrentStep: Boolean = false
) {
    /**
     * Generate route step information from RouteDirection
     */
    constructor(routeDirection: RouteDirection, context: Context) : this(
        routeDirection.drawableRes,
        routeDirection.message,
        convertDistanceByLocale(routeDirection, context),
        routeDirection.durationInSeconds.toLong(),
        false
            )

    /**
     * Generate route step information from RouteDirection
     */
    constructor(
        routeDirection: RouteDirection,
        context: Context,
        isCurrentStep: Boolean,
        message: String
    ) : this(
        routeDirection.staticDrawableRes,
        message,
        convertDistanceByLocale(routeDirection, context),
        routeDirection.durationInSeconds.toLong(),
        isCurrentStep
            )
}
