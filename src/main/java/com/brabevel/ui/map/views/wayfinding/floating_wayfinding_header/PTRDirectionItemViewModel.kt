/*
 * Models one row of the directions list as one of three immutable data classes. The subclass picks
 * the row's view type in DirectionsAdapter. Data-class equality compares every constructor field.
 */
package com.brabevel.ui.map.views.wayfinding.floating_wayfinding_header

import androidx.annotation.DrawableRes
import com.brabevel.ui.map.viewmodels.route.RouteStepItemViewModel

internal sealed class PTRDirectionItemViewModel {
    /**
     * Distance display defaults to off for steps but on for the main direction.
     */
    data class RouteDirectionModel(val routeDirection: RouteStepItemViewModel, val shouldShowDistance: Boolean = false) : PTRDirectionItemViewModel()
    data class MainDirectionModel(@DrawableRes val drawableRes: Int, val message: String, val timeInSeconds: Double, val distanceInMeters: Double, val distanceString: String, val shouldShowDistance: Boolean = true) : PTRDirectionItemViewModel()
    data class Points(val name: String, val message: String) : PTRDirectionItemViewModel()
}
