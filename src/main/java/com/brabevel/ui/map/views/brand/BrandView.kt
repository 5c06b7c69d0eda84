/*
 * Shows a branding row, inflated from a layout, with a logo and an attribution text. The logo is
 * hidden only when the SDK's global configuration reports white-label mode. A missing SDK instance
 * or missing configuration counts as not white-label. setAttribution picks an attribution string
 * from the map style URI, fills in the current year, and shows the text only for styles that
 * mention esri.
 */
package com.brabevel.ui.map.views.brand

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.brabevel.core.management.Pointr
import com.brabevel.ui.R
import com.brabevel.ui.databinding.BrandingViewBinding
import java.util.Calendar

class BrandView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet) {

    var binding: BrandingViewBinding? = null

    fun isPointrLogoVisible(): Boolean {
        return Pointr.getPointr()?.configurationManager?.globalConfiguration?.sdkConfiguration?.isWhiteLabel != true
    }

    override fun setVisibility(visibility: Int) {
        // Visibility requests are applied only in white-label mode. Otherwise every call is
        // ignored and the view keeps its current visibility.
        if (!isPointrLogoVisible()) {
            super.setVisibility(visibility)
            binding?.logo?.visibility = if (isPointrLogoVisible()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    init {
        binding = BrandingViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding?.logo?.visibility = if (isPointrLogoVisible()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The line height is set on attach to 10sp converted with the current display metrics, so
        // it follows the user's font scale.
        binding?.attribution?.let { attribution ->
            attribution.lineHeight =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, attribution.resources.displayMetrics).toInt()
        }
    }

    fun setAttribution(styleUri: String){
        // The match is a case-insensitive substring check, so a URI containing ESRI anywhere
        // counts.
        val isEsri = styleUri.contains("esri", ignoreCase = true)
        val attributionStringResourceId = if (isEsri) R.string.esri_attribution else R.string.attribution

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // The string resource takes the year as its format argument.
        val attributionText = context.getString(attributionStringResourceId, currentYear)

        binding?.attribution?.text = attributionText
        binding?.attribution?.visibility = if (isEsri) VISIBLE else GONE
    }
}
