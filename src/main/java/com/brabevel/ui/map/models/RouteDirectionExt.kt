/*
 * Extension properties turning a RouteDirection into icon resources and a style image key.
 */
package com.brabevel.ui.map.models

import com.brabevel.core.wayfinding.model.DirectionMessageType
import com.brabevel.core.wayfinding.model.NodeType
import com.brabevel.core.wayfinding.model.RouteDirection
import com.brabevel.ui.R

val RouteDirection.drawableRes: Int
    get() {
        // The icon depends on both the message type and the parsed node type.
        val nodeType = NodeType.parse(nodeTypeCode)
        return messageType.getDrawableRes(nodeType)
    }

val RouteDirection.staticDrawableRes: Int
    get() {
        // Destination gets a fixed follow-the-line icon here, unlike drawableRes.
        if (this.messageType == DirectionMessageType.Destination) return R.drawable.ic_follow_the_line
        val nodeType = NodeType.parse(nodeTypeCode)
        return messageType.getDrawableRes(nodeType)
    }

val RouteDirection.styleImageIdentifier: String
    get() = "${messageType.name}_$nodeTypeCode"
