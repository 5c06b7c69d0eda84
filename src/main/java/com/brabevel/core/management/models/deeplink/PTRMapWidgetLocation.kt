package com.brabevel.core.management.models.deeplink

import android.os.Parcelable

/**
 * A place the map widget can show; type tells which subclass it is.
 */
abstract class PTRMapWidgetLocation : Parcelable {
    abstract var type: PTRMapWidgetLocationType
}
