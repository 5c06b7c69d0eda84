/*
 * Displays a rating summary for a point of interest as a tinted star, the rating, "/max" and the
 * review count in parentheses. setModel posts all updates to the layout's queue, so they run on
 * the UI thread. The numbers are formatted with a NumberFormat for the system locale. The rating's
 * colour comes from the ratio of stars to maximum stars.
 */
package com.brabevel.ui.map.views.helper_views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.extensions.formatReviewNumber
import com.brabevel.ui.databinding.PoiReviewLayoutBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment

import java.text.NumberFormat

internal class PoiReviewView(
    context: Context,
    attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {

    private val _binding: PoiReviewLayoutBinding =
        PoiReviewLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * This is created lazily on first use, which happens inside the posted block on the UI thread.
     * It uses the locale returned by Pointr, so decimal separators follow that locale.
     */
    private val nf: NumberFormat by lazy {
        NumberFormat.getInstance(Pointr.getSystemLocale(context))
    }

    @SuppressLint("SetTextI18n")
    fun setModel(poiReviewModel: PoiReviewModel) {
        with(_binding) {
           poiReviewLayout.post {
               with(PTRMapWidgetFragment.theme) {
                   reviewStarImage.imageTintList = ColorStateList.valueOf(alertColor.v600)
                   maxStar.setTextColor(foregroundColor.v500)
                   reviewCount.setTextColor(foregroundColor.v400)

                   reviewCount.text = "(${nf.formatReviewNumber(poiReviewModel.reviewCount)})"
                   ratingCount.text = nf.format(poiReviewModel.starCount)
                   // The maximum is cut to an int before formatting, so 5.0 displays as "/5". The
                   // rating itself keeps its decimals, for example 4,5 in a comma locale.
                   maxStar.text = "/" + nf.format(poiReviewModel.maxStarCount.toInt())

                   // Example: 1.0/5 gives 0.2, which is danger. 2.5/5 gives 0.5, which is
                   // foreground. 4.2/5 gives 0.84, which is success. If both values are 0 the
                   // ratio is NaN, which fails every comparison and falls to the else branch. A
                   // maximum of 0 with a positive rating gives Infinity, which counts as success.
                   val ratio = (poiReviewModel.starCount / poiReviewModel.maxStarCount).toDouble()
                   val textColor = when {
                       ratio < 0.3 -> {
                           PTRMapWidgetFragment.theme.dangerColor.v700
                       }
                       ratio >= 0.3 && ratio < 0.66 -> {
                           PTRMapWidgetFragment.theme.foregroundColor.v800
                       }
                       ratio >= 0.66 -> {
                           PTRMapWidgetFragment.theme.successColor.v600
                       }
                       else -> {
                           PTRMapWidgetFragment.theme.themeColor.v1000
                       }
                   }
                   ratingCount.setTextColor(textColor)
               }
           }
        }
    }

}
