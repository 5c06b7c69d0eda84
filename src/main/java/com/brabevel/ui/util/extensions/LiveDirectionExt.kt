/*
 * Formats a live direction's distance text and picks its icon from the message type and the parsed
 * node type.
 */
package com.brabevel.ui.util.extensions

import android.content.Context
import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.LiveDirectionType
import com.brabevel.core.wayfinding.model.NodeType
import com.brabevel.ui.R
import com.brabevel.ui.map.models.getDrawableRes
import com.brabevel.ui.util.convertDistanceByLocale

fun LiveDirection.getDistanceString(context: Context): String {
    // Straight steps use the for_str template and all other types use in_str; the whole
    // convertDistanceByLocale result is passed as the single format argument.
    return context.getString(
        if (type == LiveDirectionType.Straight) R.string.`for_str` else R.string.`in_str`,
        convertDistanceByLocale(this, context)
    )
}

val LiveDirection.drawableRes: Int
    get() {
        val nodeType = NodeType.parse(transitionTypeCode)
        return messageType.getDrawableRes(nodeType)
    }
