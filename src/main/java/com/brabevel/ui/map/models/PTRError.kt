package com.brabevel.ui.map.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.brabevel.core.util.models.error.PTRError
import com.brabevel.core.util.models.error.PTRError.*
import com.brabevel.ui.ResourceIds

/**
 * Only five errors have their own icon, and NoPosition and NoLocationServices share one. Every
 * other case, including any added later, falls back to the generic error drawable.
 */
val PTRError.imageId: Int
    @DrawableRes
    get() = when(this) {
        NoPosition -> ResourceIds.drawable.ic_no_position
        NoLocationServices -> ResourceIds.drawable.ic_no_position
        NoBluetooth -> ResourceIds.drawable.ic_no_bluetooth_permission
        NoSite -> ResourceIds.drawable.error_generic
        LowHeadingAccuracy -> ResourceIds.drawable.ic_location_access
        else -> ResourceIds.drawable.error_generic
    }

/**
 * This when has no else branch, so it must list every PTRError case to compile. A new case must be
 * mapped here and in titleId, but imageId will quietly give it the generic icon.
 */
val PTRError.messageId: Int
    @StringRes
    get() = when(this) {
        Generic -> ResourceIds.string.ptr_error_message_generic
        NoPosition -> ResourceIds.string.ptr_error_message_no_location
        NoRoute -> ResourceIds.string.navigation_failed_message
        NoLocationServices -> ResourceIds.string.ptr_error_message_no_location_services
        NoBluetooth -> ResourceIds.string.ptr_error_message_no_bluetooth
        NoLocationAuthorization -> ResourceIds.string.ptr_error_message_no_location_authorization
        MapRetrievalError -> ResourceIds.string.ptr_error_message_map_retrieval_error
        // InvalidUrl reuses the initialization-failure text instead of a ptr_error_message string.
        InvalidUrl -> ResourceIds.string.initialization_failed_message
        NoSite -> ResourceIds.string.content_not_available_site_message
        // From here on, lookup and permission errors share the generic message. The one exception
        // is LowHeadingAccuracy, which has its own text.
        NoBuilding -> ResourceIds.string.ptr_error_message_generic
        NoLevel -> ResourceIds.string.ptr_error_message_generic
        NoPoi -> ResourceIds.string.ptr_error_message_generic
        InvalidCoordinate -> ResourceIds.string.ptr_error_message_generic
        MapLoadingGenericError -> ResourceIds.string.ptr_error_message_generic
        NoLocationPermission -> ResourceIds.string.ptr_error_message_generic
        NoBluetoothPermission -> ResourceIds.string.ptr_error_message_generic
        NoPoiCategory -> ResourceIds.string.ptr_error_message_generic
        LowHeadingAccuracy -> ResourceIds.string.ptr_error_message_low_heading_accuracy
    }

/**
 * Titles are chosen separately from messages. For example, MapLoadingGenericError has its own
 * title but shows the generic message.
 */
val PTRError.titleId: Int
    @StringRes
    get() = when(this) {
        Generic -> ResourceIds.string.ptr_error_title_generic
        NoPosition -> ResourceIds.string.ptr_error_title_no_location
        NoRoute -> ResourceIds.string.ptr_error_title_no_path
        NoLocationServices -> ResourceIds.string.ptr_error_title_no_location_services
        NoBluetooth -> ResourceIds.string.ptr_error_title_no_bluetooth
        NoLocationAuthorization -> ResourceIds.string.ptr_error_title_no_location_authorization
        MapRetrievalError -> ResourceIds.string.ptr_error_title_map_retrieval_error
        InvalidUrl -> ResourceIds.string.initialization_failed_title
        NoSite -> ResourceIds.string.content_not_available
        NoBuilding -> ResourceIds.string.ptr_error_title_generic
        NoLevel -> ResourceIds.string.ptr_error_title_generic
        NoPoi -> ResourceIds.string.ptr_error_title_generic
        InvalidCoordinate -> ResourceIds.string.ptr_error_title_generic
        MapLoadingGenericError -> ResourceIds.string.ptr_error_title_map_loading_generic_error
        NoLocationPermission -> ResourceIds.string.ptr_error_title_generic
        NoBluetoothPermission -> ResourceIds.string.ptr_error_title_generic
        NoPoiCategory -> ResourceIds.string.ptr_error_title_generic
        LowHeadingAccuracy -> ResourceIds.string.ptr_error_title_low_heading_accuracy
    }
