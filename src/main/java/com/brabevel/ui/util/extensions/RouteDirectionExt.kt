/*
 * Compares route directions and builds their display text from string resources and locale-aware
 * distance.
 */
package com.brabevel.ui.util.extensions

import android.content.Context
import com.brabevel.core.wayfinding.model.DirectionMessageType
import com.brabevel.core.wayfinding.model.RouteDirection
import com.brabevel.ui.R
import com.brabevel.ui.util.convertDistanceByLocale

/**
 * Equality here covers only node type code, message type and message; any other fields are
 * ignored.
 */
internal fun RouteDirection.isSame(other: RouteDirection): Boolean {
    if (this === other) return true
    if (nodeTypeCode != other.nodeTypeCode) return false
    if (messageType != other.messageType) return false
    if (message != other.message) return false

    return true
}

/**
 * Lists match only when other is non-null, has the same length and is pairwise isSame in order;
 * the same directions in another order do not match.
 */
internal fun List<RouteDirection>.isSame(other: List<RouteDirection>?) : Boolean {
    if (other == null) return false
    if (this.size != other.size) return false
    this.forEachIndexed { index, item ->
        if (!other[index].isSame(item)) return false
    }
    return true
}

/**
 * Only the first element of the locale-converted distance pair fills the in_str template.
 */
fun RouteDirection.getDistanceString(context: Context): String {
    return context.getString(
        R.string.`in_str`,
        convertDistanceByLocale(this, context).first
    )
}

fun RouteDirection.getStaticRouteMessage(context: Context): String {
    return if (messageType == DirectionMessageType.Destination) {
        context.getString(R.string.follow_the_line_toward_your_destination)
    } else message
}
