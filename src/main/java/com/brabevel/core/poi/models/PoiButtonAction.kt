package com.brabevel.core.poi.models

import com.brabevel.core.util.JniAccess

// NOTE: the order here must match the order in Poi.cpp
@JniAccess(method = ["getButtons"], source = ["Poi.cpp"])
enum class PoiButtonAction {
    unknown,
    href,
    tel,
    mailto,
    custom;

    companion object {
        @JvmStatic
        @JniAccess(method = ["getButtons"], source = ["Poi.cpp"])
        fun fromOrdinal(ordinal: Int): PoiButtonAction {
            // Ordinals with no matching entry, such as -1 or 5, map to unknown instead of
            // throwing.
            return PoiButtonAction.entries.firstOrNull { it.ordinal == ordinal } ?: unknown
        }
    }
}
