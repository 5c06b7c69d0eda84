/*
 * Builds the ToastMessageModel values the map widget shows for content loading, Bluetooth being
 * off, an invalid starting point, zero distance between locations, and a car location that is far
 * away or outside the site. Each model sets a type key, localized text, colours read from
 * PTRMapWidgetFragment.theme when the model is built, and a priority, and most add an icon tinted
 * through getDrawableWithTintColor. A condition, where given, is a lambda, so it reads fragment
 * and map state each time it is invoked, not when the model is created.
 */
package com.brabevel.ui.map.helpers.extensions

import android.content.Context
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.util.extensions.getDrawableWithTintColor
import com.brabevel.ui.R.drawable
import com.brabevel.ui.R.string
import com.brabevel.ui.map.models.ToastMessageModel
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.wayfinding.MarkMyCarBottomSheet
import org.maplibre.android.maps.MapLibreMap

/**
 * Same duration and priority as the updating model; only the type and text differ.
 */
internal fun Context.preparingContentToastMessageModel(): ToastMessageModel {
    return ToastMessageModel(
        type = "TOAST_MESSAGE_TYPE_CONTENT_PREPARING",
        text = getString(string.preparing_content),
        backgroundColor = PTRMapWidgetFragment.theme.themeColor.baseColor,
        duration = 30000L,
        priority = 10,
    )
}

/**
 * This model has a tenth of the preparing and updating duration, 3000 against 30000, and priority
 * 20 instead of 10; the tick icon uses the same success tint as the background.
 */
internal fun Context.upToDateContentToastMessageModel(): ToastMessageModel {
    return ToastMessageModel(
        type = "TOAST_MESSAGE_TYPE_CONTENT_UP_TO_DATE",
        text = getString(string.up_to_date),
        backgroundColor = PTRMapWidgetFragment.theme.successColor.v700,
        duration = 3000L,
        priority = 20,
        drawable = this.getDrawableWithTintColor(
            drawableResId = drawable.ic_tick,
            tintColor = PTRMapWidgetFragment.theme.successColor.v700
        )
    )
}

internal fun Context.updatingContentToastMessageModel(): ToastMessageModel {
    return ToastMessageModel(
        type = "TOAST_MESSAGE_TYPE_CONTENT_UPDATING",
        text = getString(string.updating_content),
        backgroundColor = PTRMapWidgetFragment.theme.themeColor.baseColor,
        duration = 30000L,
        priority = 10,
    )
}

/**
 * The condition holds only while positioning is not disabled and the given fragment reports
 * Bluetooth as off; the caller supplies the action.
 */
internal fun Context.bleOffToastMessageModel(
    action: () -> Unit,
    ptrMapWidgetFragment: PTRMapWidgetFragment
): ToastMessageModel {
    return ToastMessageModel(
        type = "TOAST_MESSAGE_TYPE_NO_BLUETOOTH",
        text = getString(string.no_bluetooth),
        backgroundColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
        drawable = this.getDrawableWithTintColor(
            drawableResId = drawable.no_bluetooth,
            tintColor = PTRMapWidgetFragment.theme.dangerColor.baseColor
        ),
        duration = 0L,
        priority = 10,
        condition = {
            !PTRMapWidgetFragment.isPositioningDisabled
                    && !ptrMapWidgetFragment.isBluetoothEnabled()
        },
        action = action
    )
}

/**
 * The condition holds when the fragment has no site, the camera has no target, or the target lies
 * outside the site geometry; the null checks come first, so the geometry is only read when both
 * exist. For example, a site with the camera centred outside it makes isInside return false, which
 * .not() turns into true.
 */
internal fun Context.invalidStartingPointToastMessageModel(
    action: () -> Unit = {},
    ptrMapWidgetFragment: PTRMapWidgetFragment,
    mapLibreMap: MapLibreMap
): ToastMessageModel {
    return ToastMessageModel(
        type = "TYPE_INVALID_STARTING_POINT_LOCATION",
        text = getString(string.starting_point_location_invalid_str),
        backgroundColor = PTRMapWidgetFragment.theme.foregroundColor.v700,

        drawable = this.getDrawableWithTintColor(
            drawableResId = drawable.alert_triangle,
            tintColor = PTRMapWidgetFragment.theme.dangerColor.v500
        ),
        duration = 0L,
        priority = 40,
        condition = {
            val site = ptrMapWidgetFragment.site
            val cameraTarget = mapLibreMap.cameraPosition.target

            site == null || cameraTarget == null ||
                    site.geometry.isInside(
                        GeoPoint(
                            cameraTarget.latitude,
                            cameraTarget.longitude,
                        )
                    )
                    .not()
        },
        action = action
    )
}

/**
 * No condition is set, and the action defaults to doing nothing.
 */
internal fun Context.noDistanceBetweenLocationsToastMessageModel(
    action: () -> Unit = {}
): ToastMessageModel {
    return ToastMessageModel(
        type = "TYPE_NO_DISTANCE_BETWEEN_LOCATIONS",
        text = getString(string.no_distance_between_locations),
        backgroundColor = PTRMapWidgetFragment.theme.foregroundColor.v700,
        drawable = this.getDrawableWithTintColor(
            drawableResId = drawable.alert_triangle,
            tintColor = PTRMapWidgetFragment.theme.dangerColor.v500
        ),
        duration = 0L,
        priority = 40,
        action = action
    )
}

/**
 * No duration is passed, so the model's own default applies; the condition delegates entirely to
 * the bottom sheet.
 */
internal fun Context.carPositionFarFromUserPositionToastMessageModel(
    markMyCarBottomSheet: MarkMyCarBottomSheet
): ToastMessageModel {
    return ToastMessageModel(
        type = "TOAST_MESSAGE_TYPE_MARK_MY_CAR_AWAY_FROM_USER_POSITION_MODE",
        text = getString(string.mmc_away_from_your_current_location),
        drawable = this.getDrawableWithTintColor(
            drawableResId = drawable.alert_triangle,
            tintColor = PTRMapWidgetFragment.theme.alertColor.v600
        ),
        backgroundColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
        priority = 50,
        condition = { markMyCarBottomSheet.isUserPositionFarAwayFromCarLocation() },
        action = {}
    )
}

/**
 * The condition is true when the fragment has no map data worker or the worker has no site, since
 * the safe call yields null in either case.
 */
internal fun Context.invalidLocationToastMessageModel(
    mapWidgetFragment: PTRMapWidgetFragment
): ToastMessageModel {
    return ToastMessageModel(
        type = "TOAST_MESSAGE_TYPE_MARK_MY_CAR_OUTSIDE_SITE_MODE",
        text = this.resources.getString(string.my_car_location_invalid_str),
        drawable = this.getDrawableWithTintColor(
            drawableResId = drawable.alert_triangle,
            tintColor = PTRMapWidgetFragment.theme.dangerColor.baseColor
        ),
        backgroundColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
        priority = 50,
        condition = { mapWidgetFragment.mapDataWorker?.site == null },
        action = {}
    )
}
