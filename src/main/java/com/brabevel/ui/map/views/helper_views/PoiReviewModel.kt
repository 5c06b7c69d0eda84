/*
 * An immutable summary of reviews: how many there are, and a star rating out of a maximum.
 */
package com.brabevel.ui.map.views.helper_views

internal data class PoiReviewModel(
    val reviewCount: Long,
    val maxStarCount: Float,
    val starCount: Float
)
