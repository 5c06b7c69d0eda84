/*
 * Maps each PTRError case to the Android resources an error screen needs: an image, a message
 * string and a title string. The three extension properties work alone and share no state, so the
 * UI can build its whole error view from the error value. imageId ends in an else branch, so a new
 * error case falls back to the generic image. messageId and titleId have no else, and a Kotlin
 * when used as an expression must then cover every case, so a new case will not compile until it
 * is added to both.
 */
package com.brabevel.ui.map.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.core.util.models.error.PTRError.*
import com.brabevel.ui.R

/**
 * Only five cases are listed. NoPosition and NoLocationServices share one icon, and NoSite names
 * the same generic image the else branch gives. A case such as NoRoute or Generic goes to else and
 * gets error_generic.
 */
val PTRError.imageId: Int
    @DrawableRes
    get() = when(this) {
        NoPosition -> R.drawable.ic_no_position
        NoLocationServices -> R.drawable.ic_no_position
        NoBluetooth -> R.drawable.ic_no_bluetooth_permission
        NoSite -> R.drawable.error_generic
        LowHeadingAccuracy -> R.drawable.ic_location_access
        else -> R.drawable.error_generic
    }

/**
 * NoBuilding through NoPoiCategory all share the generic message. NoRoute and InvalidUrl reuse
 * messages from navigation and initialization rather than ptr_error_message ones.
 */
val PTRError.messageId: Int
    @StringRes
    get() = when(this) {
        Generic -> R.string.ptr_error_message_generic
        NoPosition -> R.string.ptr_error_message_no_location
        NoRoute -> R.string.navigation_failed_message
        NoLocationServices -> R.string.ptr_error_message_no_location_services
        NoBluetooth -> R.string.ptr_error_message_no_bluetooth
        NoLocationAuthorization -> R.string.ptr_error_message_no_location_authorization
        MapRetrievalError -> R.string.ptr_error_message_map_retrieval_error
        InvalidUrl -> R.string.initialization_failed_message
        NoSite -> R.string.content_not_available_site_message
        NoBuilding -> R.string.ptr_error_message_generic
        NoLevel -> R.string.ptr_error_message_generic
        NoPoi -> R.string.ptr_error_message_generic
        InvalidCoordinate -> R.string.ptr_error_message_generic
        MapLoadingGenericError -> R.string.ptr_error_message_generic
        NoLocationPermission -> R.string.ptr_error_message_generic
        NoBluetoothPermission -> R.string.ptr_error_message_generic
        NoPoiCategory -> R.string.ptr_error_message_generic
        LowHeadingAccuracy -> R.string.ptr_error_message_low_heading_accuracy
    }

/**
 * Titles do not always pair with messages. MapLoadingGenericError has its own title but the
 * generic message, and NoRoute shows the no_path title with the navigation-failed message.
 */
val PTRError.titleId: Int
    @StringRes
    get() = when(this) {
        Generic -> R.string.ptr_error_title_generic
        NoPosition -> R.string.ptr_error_title_no_location
        NoRoute -> R.string.ptr_error_title_no_path
        NoLocationServices -> R.string.ptr_error_title_no_location_services
        NoBluetooth -> R.string.ptr_error_title_no_bluetooth
        NoLocationAuthorization -> R.string.ptr_error_title_no_location_authorization
        MapRetrievalError -> R.string.ptr_error_title_map_retrieval_error
        InvalidUrl -> R.string.initialization_failed_title
        NoSite -> R.string.content_not_available
        NoBuilding -> R.string.ptr_error_title_generic
        NoLevel -> R.string.ptr_error_title_generic
        NoPoi -> R.string.ptr_error_title_generic
        InvalidCoordinate -> R.string.ptr_error_title_generic
        MapLoadingGenericError -> R.string.ptr_error_title_map_loading_generic_error
        NoLocationPermission -> R.string.ptr_error_title_generic
        NoBluetoothPermission -> R.string.ptr_error_title_generic
        NoPoiCategory -> R.string.ptr_error_title_generic
        LowHeadingAccuracy -> R.string.ptr_error_title_low_heading_accuracy
    }
