/*
 * Builds a route summary from a destination name, step view models, a POI and the route. The first
 * constructor maps route.directions to regular steps. The second maps route.staticDirections to
 * static steps and marks the one equal to the given direction. The POI comes from the given
 * position or, when that is null, from the route's destination.
 */
package com.brabevel.ui.map.viewmodels.route

import android.content.Context

import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositionAware
import com.brabevel.core.wayfinding.model.Route
import com.brabevel.core.wayfinding.model.RouteDirection
import com.brabevel.ui.util.extensions.getStaticRouteMessage

data class RouteSummaryViewModel(
        var destinationName: String,
        val steps: List<RouteStepItemViewModel>,
        val poi: Poi?,
        val route: Route,
        var currentRouteDirection: RouteDirection? = null
) {
    constructor(
            route: Route,
            positionAware: PositionAware? = null,
            context: Context
                ) : this(
                    nameOf(route, positionAware),
                    stepsOf(route, context),
                    Poi.fromLocationAware(positionAware ?: route.destination),
                    route
                        )

    constructor(
            route: Route,
            positionAware: PositionAware? = null,
            context: Context,
            currentRouteDirection: RouteDirection?
                ) : this(
                        nameOf(route, positionAware),
                        staticStepsOf(route, context, currentRouteDirection),
                        Poi.fromLocationAware(positionAware ?: route.destination),
                        route
            )
}

/**
 * Uses the name of the given position when it is a Poi or PTRFeature, otherwise the route
 * destination's name if the destination is one of those. Anything else gives an empty string. For
 * example, a null position with a Poi destination yields that Poi's name.
 */
private fun nameOf(route: Route, positionAware: PositionAware?): String {
    return when (positionAware) {
        is Poi -> positionAware.name
        is PTRFeature -> positionAware.name
        else -> {
            when (val destination = route.destination) {
                is Poi -> destination.name
                is PTRFeature -> destination.name
                else -> ""
            }
        }
    }
}

private fun stepsOf(route: Route, context: Context) =
        route.directions.map { RouteStepItemViewModel(it, context) }

private fun staticStepsOf(
        route: Route,
        context: Context,
        currentRouteDirection: RouteDirection?
                   ) = route.staticDirections.map {
    // isCurrentStep comes from equality with currentRouteDirection, so a null current direction
    // marks no step, and every direction equal to it is marked.
    RouteStepItemViewModel(it, context, isCurrentStep = it == currentRouteDirection, message = it.getStaticRouteMessage(context))
}
