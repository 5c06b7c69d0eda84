/*
 * Turns a parent's width and height measure specs plus the content's pixel size into the specs
 * that a video view measures itself with. FIT gives exact specs that fit the content ratio inside
 * the container. Other modes except FILL give at-most specs that cover the container. FILL, or a
 * zero content size, passes the parent specs through unchanged.
 */
package com.valsafen.android.internal.render

import android.util.Pair
import android.view.View
import com.valsafen.android.api.player.AspectRatio

internal object AspectRatioMeasurer
{
    fun getSizes(
        widthSpec: Int, heightSpec: Int,
        targetHeight: Int, targetWidth: Int,
        aspectRatio: AspectRatio
    ): Pair<Int, Int> {
        // Make an early return if we can't arrive to a consistent aspect setting.
        if (targetWidth == 0 || targetHeight == 0 || aspectRatio == AspectRatio.FILL) {
            return Pair.create(widthSpec, heightSpec)
        }

        val containerWidth = View.MeasureSpec.getSize(widthSpec)
        val containerHeight = View.MeasureSpec.getSize(heightSpec)

        // Content height when scaled to the container width.
        val containerRatio = containerWidth * targetHeight / targetWidth

        return when (aspectRatio) {
            // Example: a 1080x1920 container with 1920x1080 content gives containerRatio
            // 1080*1080/1920 = 607. That fits the height, so the result is exactly 1080x607.
            // Integer division truncates the fraction.
            AspectRatio.FIT -> {
                var iX = containerWidth
                var iY = containerHeight
                if (containerRatio > containerHeight) {
                    iX = targetWidth * iY / targetHeight
                } else {
                    iY = containerRatio
                }
                Pair.create(
                    View.MeasureSpec.makeMeasureSpec(iX, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(iY, View.MeasureSpec.EXACTLY)
                )
            }
            else -> {
                // With the same numbers this branch sets iX = 1920*1920/1080 = 3413. The width
                // then overflows the container so that the content covers its full height.
                var iX = containerWidth
                var iY = containerHeight
                if (containerRatio > containerHeight) {
                    iY = containerRatio
                } else {
                    iX = targetWidth * iY / targetHeight
                }
                Pair.create(
                    View.MeasureSpec.makeMeasureSpec(iX, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(iY, View.MeasureSpec.AT_MOST)
                )
            }
        }
    }
}
