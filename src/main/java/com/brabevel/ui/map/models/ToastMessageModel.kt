/*
 * Describes the toast banners shown over the map and builds the preset ones. Each factory in the
 * companion object reads strings, colours and icons from the context and the shared map widget
 * theme. It returns a model carrying a show-while `condition` and a tap `action`, and several of
 * those actions later ask a map fragment to dismiss that same model. Ordering comes from
 * `compareTo`, by duration for timed toasts and by priority for untimed ones. Equality and hashing
 * ignore `type` and `creationTime`, so two models with the same text, colour, duration and
 * priority count as the same toast.
 */
package com.brabevel.ui.map.models

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import androidx.core.content.ContextCompat
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.Site
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.getDrawableWithTintColor
import com.brabevel.core.util.extensions.toHtmlSpanned
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.ui.R
import com.brabevel.ui.map.views.PTRMapFragment
import com.brabevel.ui.map.views.PTRMapWidgetFragment
import com.brabevel.ui.map.views.helper_views.PTRDialog

/**
 * A toast's content, look and behaviour. `condition` defaults to always true and `action` to a
 * no-op. A `duration` of zero or less is what `compareTo` treats as untimed. The `var` fields let
 * factories fill in `drawable` and `action` after construction.
 */
internal data class ToastMessageModel(
    val type: String,
    var text: String,
    val textColor: Int? = null,
    var drawable: Drawable? = null,
    var duration: Long = 0,
    var priority: Int = 0,
    var condition: () -> Boolean = { true },
    var isProgressBarVisible: Boolean = false,
    var backgroundColor: Int = PTRMapWidgetFragment.theme.backgroundColor.v1000,
    val availableDuringStaticWayfinding: Boolean = false,
    var action: () -> Unit = {},
    var spannableText: Spanned? = null,
    val onDismiss: (() -> Unit)? = null
) : Comparable<ToastMessageModel> {
    // Stamped when the instance is built. It is declared in the body rather than the constructor,
    // so `copy()` gives the copy a fresh time, and the field takes no part in `equals`, `hashCode`
    // or the data-class component functions.
    val creationTime: Long = System.currentTimeMillis()

    companion object {
        // String keys stored in `type`. `toString` prints them under the label `id`.
        const val TYPE_LOCATION_SERVICES_DISABLED = "LOCATION_SERVICES_DISABLED"
        const val TYPE_LOCATION_PERMISSION_REQUIRED = "LOCATION_PERMISSION_REQUIRED"
        const val TYPE_LOCATION_READY = "LOCATION_READY"
        const val TYPE_MAP_ROTATION = "MAP_ROTATION"
        const val TYPE_NO_BLUETOOTH = "TOAST_MESSAGE_TYPE_NO_BLUETOOTH"

        const val TYPE_RETURN_TO_CAMPUS = "TOAST_MESSAGE_TYPE_RETURN_TO_CAMPUS"

        const val TYPE_INVALID_STARTING_POINT_LOCATION =
            "TYPE_INVALID_STARTING_POINT_LOCATION"
        const val TYPE_NO_DISTANCE_BETWEEN_LOCATIONS = "TYPE_NO_DISTANCE_BETWEEN_LOCATIONS"
        const val TYPE_WAYFINDING_UNAVAILABLE = "TOAST_MESSAGE_TYPE_WAYFINDING_UNAVAILABLE"
        const val TYPE_ROUTE_UPDATED = "TOAST_MESSAGE_TYPE_ROUTE_UPDATED"
        const val TYPE_FINE_TUNING_LOCATION = "FINE_TUNING_LOCATION"
        const val TYPE_TURN_BACK = "TOAST_MESSAGE_TYPE_TURN_BACK"
        const val TYPE_WALKING_IMPROVES_ACCURACY = "TOAST_MESSAGE_TYPE_WALKING_IMPROVES_ACCURACY"


        const val TYPE_LEVEL_CHANGED = "TOAST_MESSAGE_TYPE_LEVEL_CHANGED"
        const val TYPE_TRACKING_MODE = "TOAST_MESSAGE_TYPE_TRACKING_MODE_NO_TRACKING"

        const val TYPE_CONTENT_UPDATING = "TOAST_MESSAGE_TYPE_CONTENT_UPDATING"
        const val TYPE_CONTENT_PREPARING = "TOAST_MESSAGE_TYPE_CONTENT_PREPARING"
        const val TYPE_CONTENT_UP_TO_DATE = "TOAST_MESSAGE_TYPE_CONTENT_UP_TO_DATE"


        const val TYPE_MARK_MY_CAR_OUTSIDE_SITE_MODE =
            "TOAST_MESSAGE_TYPE_MARK_MY_CAR_OUTSIDE_SITE_MODE"
        const val TYPE_MARK_MY_CAR_AWAY_FROM_USER_POSITION_MODE =
            "TOAST_MESSAGE_TYPE_MARK_MY_CAR_AWAY_FROM_USER_POSITION_MODE"
        const val TYPE_MARK_MY_CAR_CLEARED_MODE =
            "TOAST_MESSAGE_TYPE_MARK_MY_CAR_CLEARED_MODE"

        // Priorities are spaced ten apart. `compareTo` subtracts them, so a higher number sorts
        // earlier among untimed toasts.
        const val PRIORITY_HIGHEST = 50
        const val PRIORITY_HIGH = 40
        const val PRIORITY_MEDIUM = 30
        const val PRIORITY_LOW = 20
        const val PRIORITY_LOWEST = 10

        // Untimed low-priority hint. Tapping it opens the low-heading-accuracy error dialog, where
        // both the continue and dismiss buttons run `okAction` before closing the dialog.
        fun createWalkingImprovesAccuracyToastMessageModel(
            mapWidgetFragment: PTRMapWidgetFragment,
            context: Context,
            condition: () -> Boolean,
            okAction: () -> Unit = {}
        ) = ToastMessageModel(
            type = TYPE_WALKING_IMPROVES_ACCURACY,
            text = context.resources.getString(R.string.walking_improves_accuracy),
            textColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
            drawable = context.getDrawableWithTintColor(
                R.drawable.ic_follow_the_line,
                PTRMapWidgetFragment.theme.themeColor.baseColor
            ),
            priority = PRIORITY_LOW,
            duration = 0,
            condition = condition,
            action = {
                mapWidgetFragment.showErrorDialog(
                    PTRError.LowHeadingAccuracy,
                    PTRDialog.PtrDialogButtonModel(
                        buttonText = context.getString(R.string.continue_button_text),
                        clickListener = { dialog, _ ->
                            okAction()
                            dialog.dismiss()
                        }
                    ),
                    PTRDialog.PtrDialogButtonModel(
                        buttonText = context.getString(R.string.dismiss),
                        clickListener = { dialog, _ ->
                            okAction()
                            dialog.dismiss()
                        }
                    )
                )
            }
        )

        // Highest-priority success toast with a tick icon that is timed to 5000 ms.
        fun createLevelChangedToastMessage(context: Context) =
            ToastMessageModel(
                type = TYPE_LEVEL_CHANGED,
                text = context.getString(R.string.level_changed_str),
                textColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
                drawable = context.getDrawableWithTintColor(
                    R.drawable.ic_tick,
                    PTRMapWidgetFragment.theme.successColor.baseColor
                ),
                priority = PRIORITY_HIGHEST,
                duration = 5000,
            )

        // The same rotation string is parsed as HTML twice. `text` keeps only its plain
        // characters, while `spannableText` keeps the styled version.
        fun createMapRotationToastMessageModel(isRotationOn: Boolean, context: Context) =
            ToastMessageModel(
                type = TYPE_MAP_ROTATION,
                text = if (isRotationOn) context.getString(R.string.map_rotation_on).toHtmlSpanned().toString() else
                    context.getString(R.string.map_rotation_off).toHtmlSpanned().toString(),
                textColor = PTRMapWidgetFragment.theme.foregroundColor.v600,
                duration = 3000,
                priority = PRIORITY_HIGH,
                spannableText = if (isRotationOn) context.getString(R.string.map_rotation_on)
                    .toHtmlSpanned() else context.getString(R.string.map_rotation_off)
                    .toHtmlSpanned()
            )

        // It sets no duration, so it keeps the default 0 and sorts as untimed. The progress bar
        // flag is set instead of an icon.
        fun createFineTuningLocationToastMessageModel(context: Context) =
            ToastMessageModel(
                type = TYPE_FINE_TUNING_LOCATION,
                text = context.getString(R.string.toast_fine_tuning_location),
                textColor = PTRMapWidgetFragment.theme.foregroundColor.v700,
                priority = PRIORITY_HIGHEST,
                isProgressBarVisible = true
            )


        // Untimed highest-priority alert on the theme's alert background. The caller supplies both
        // the visibility `condition` and the `onDismiss` callback.
        fun createTurnBackToastMessage(
            context: Context,
            condition: () -> Boolean,
            onDismiss: (() -> Unit)?
        ) =
            ToastMessageModel(
                type = TYPE_TURN_BACK,
                text = context.resources.getString(R.string.turn_back),
                textColor = PTRMapWidgetFragment.theme.foregroundColor.v1000,
                drawable = context.getDrawableWithTintColor(
                    R.drawable.rotate_back,
                    PTRMapWidgetFragment.theme.foregroundColor.v1000
                ),
                priority = PRIORITY_HIGHEST,
                duration = 0,
                backgroundColor = PTRMapWidgetFragment.theme.alertColor.v600,
                condition = condition,
                onDismiss = onDismiss
            )

        // The icon is tinted in place after loading. If `ContextCompat.getDrawable` returns null,
        // the toast simply has no drawable.
        fun createLocationReadyToastMessageModel(context: Context) =
            ToastMessageModel(
                type = TYPE_LOCATION_READY,
                text = context.getString(R.string.toast_location_ready),
                textColor = PTRMapWidgetFragment.theme.successColor.v700,
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_tick)
                    ?.apply {
                        setTint(PTRMapWidgetFragment.theme.successColor.v700)
                    },
                priority = PRIORITY_HIGHEST,
                duration = 3000
            )

        // The toast stays relevant only while positioning is enabled and the permission manager
        // reports location services as off. If `Pointr.getPointr()` is null, the comparison with
        // false fails, so the condition is false.
        fun createLocationServicesDisabledToast(
            context: Context,
            mapWidgetFragment: PTRMapWidgetFragment,
            action: () -> Unit
        ): ToastMessageModel {
            val textString =
                context.getString(R.string.location_services_disabled)
            val model = ToastMessageModel(
                type = TYPE_LOCATION_SERVICES_DISABLED,
                text = textString,
                textColor = PTRMapWidgetFragment.theme.foregroundColor.v700,
                drawable = context.getDrawableWithTintColor(
                    R.drawable.alert_triangle,
                    PTRMapWidgetFragment.theme.dangerColor.baseColor
                ),
                priority = PRIORITY_HIGHEST,
                duration = 0,
                condition = {
                    !PTRMapWidgetFragment.isPositioningDisabled && Pointr.getPointr()?.permissionManager?.isLocationServicesEnabled() == false
                }
            )
            // `action` is assigned after construction because the lambda must refer to `model`
            // itself to dismiss it. The order inside is: request the location service from the
            // fragment's activity, remove this toast, then run the caller's `action`.
            model.action = {
                Pointr.getPointr()?.permissionManager?.requestLocationService(mapWidgetFragment.requireActivity())
                mapWidgetFragment.dismissToastMessage(model)
                action()
            }
            return model
        }

        // Mirrors the location-services toast. Its condition checks that neither always nor
        // while-in-use location permission is held, and it is false when positioning is disabled
        // or `Pointr` is unavailable.
        fun createLocationPermissionRequiredToast(
            context: Context,
            mapWidgetFragment: PTRMapWidgetFragment,
            action: () -> Unit
        ): ToastMessageModel {

            val model = ToastMessageModel(
                type = TYPE_LOCATION_PERMISSION_REQUIRED,
                text = context.getString(R.string.location_services_access_required),
                textColor = PTRMapWidgetFragment.theme.foregroundColor.v700,
                drawable = context.getDrawableWithTintColor(
                    R.drawable.alert_triangle,
                    PTRMapWidgetFragment.theme.dangerColor.baseColor
                ),
                priority = PRIORITY_HIGHEST,
                duration = 0,
                condition = {
                    !PTRMapWidgetFragment.isPositioningDisabled && Pointr.getPointr()?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == false
                },
            )
            // Same self-referencing pattern: the tracking-mode handler deals with the permission
            // error, this toast is dismissed, then the caller's callback runs.
            model.action = {
                mapWidgetFragment.trackingModeEventsHandler?.handleLocationPermissionError()
                mapWidgetFragment.dismissToastMessage(model)
                action()
            }
            return model
        }

        fun createReturnToCampusToastMessageModel(
            mapFragment: PTRMapFragment,
            site: Site,
            onDismiss: (() -> Unit)?
        ): ToastMessageModel {
            // If the fragment has no context, `text` falls back to an empty string, and the
            // drawable below becomes null. The condition is true whenever there is no current
            // site, including when `mapDataWorker` itself is null, since `null?.site` yields null.
            val model = ToastMessageModel(
                type = TYPE_RETURN_TO_CAMPUS,
                text = mapFragment.context?.getString(R.string.return_to_campus) ?: "",
                textColor = PTRMapWidgetFragment.theme.themeColor.baseColor,
                priority = PRIORITY_HIGH,
                duration = 0,
                condition = {
                    mapFragment.mapDataWorker?.site == null
                },
                onDismiss = onDismiss
            )

            // The drawable is set after construction because loading it needs the same nullable
            // context and a tint step.
            model.drawable = mapFragment.context?.let {
                ContextCompat.getDrawable(it, R.drawable.ic_return_to_campus)
            }?.apply {
                setTint(PTRMapWidgetFragment.theme.themeColor.baseColor)
            }

            // Treats the tap like a map scroll for tracking mode, then animates focus to `site`.
            // The dismissal happens in the `focusOnSite` completion callback, so the toast stays
            // up until focusing finishes.
            model.action = {
                Plog.v("Showing search site: ${site.name}")
                mapFragment.trackingModeWorker?.handleMapScroll()
                mapFragment.mapDataWorker?.focusOnSite(
                    site,
                    animationType = PTRMapAnimationType.standard
                ) { error ->
                    error?.let {
                        // A failure is only logged. Execution falls through to the dismissal
                        // either way.
                        Plog.e("Failed to show search site: ${site.name}: $it")
                    }
                    mapFragment.mapWidget?.get()?.dismissToastMessage(model)
                }
            }
            return model
        }
    }

    // Timed toasts are ordered by duration; untimed ones by priority, highest first.
    override fun compareTo(other: ToastMessageModel): Int {
        // Worked example: a toast with duration 3000 compared with an untimed one (duration 0)
        // gives 0 − 3000 = −3000, so any timed toast sorts ahead of an untimed one. Two timed
        // toasts of 5000 and 3000 put the 5000 one first.
        return if (duration <= 0 && other.duration <= 0) {
            // With priorities 50 and 20, `this` being 50 gives 20 − 50 = −30, so it comes first.
            other.priority - priority
        } else {
            (other.duration - duration).toInt()
        }
    }

    // Replaces the data-class equality. Only `text`, `textColor`, `duration` and `priority` are
    // compared, so toasts of different `type` with identical values count as equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, not merely a `ToastMessageModel` subtype.
        if (javaClass != other?.javaClass) return false

        other as ToastMessageModel

        // `drawable`, `condition`, `action`, `backgroundColor` and `spannableText` are not
        // compared, so two lambdas doing different things do not make models unequal.
        if (text != other.text) return false
        if (textColor != other.textColor) return false
        if (duration != other.duration) return false
        if (priority != other.priority) return false

        return true
    }

    // Combines the fields that equals compares with the usual 31 multiplier; a null textColor
    // contributes 0.
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + (textColor ?: 0)
        result = 31 * result + duration.hashCode()
        result = 31 * result + priority
        return result
    }

    // Prints `type` under the name `id` alongside the timing and ordering fields. `drawable` and
    // the lambdas are left out.
    override fun toString(): String {
        return "ToastMessageModel(creationTime=$creationTime, id='$type', text='$text', duration=$duration, priority=$priority)"
    }
}
