/*
 * Holds one button of a point of interest as built by native code.
 */
package com.brabevel.core.poi.models

import com.brabevel.core.util.JniAccess

@JniAccess(method = ["getButtons"], source = ["Poi.cpp"])
data class PoiButton(
    val name: String,
    val action: PoiButtonAction,
    val intentInformation: String,
    val iconUrl: String,
)
