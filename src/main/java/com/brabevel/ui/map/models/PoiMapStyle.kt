/*
 * Optional map styling for one Poi; any style field may be left null.
 */
package com.brabevel.ui.map.models

import android.graphics.drawable.Drawable
import com.brabevel.core.poi.models.Poi

data class PoiMapStyle(
        val poi: Poi,
        val icon: Drawable? = null,
        val colorInt: Int? = null,
        val extrusionHeight: Float? = null,
        val fillOpacity: Float? = null
)
