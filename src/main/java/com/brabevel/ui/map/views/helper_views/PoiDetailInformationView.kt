package com.brabevel.ui.map.views.helper_views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.brabevel.ui.databinding.PoiDetailInformationLayoutBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment

/**
 * Hosts one replaceable inner view placed left of a separator; setView swaps it.
 */
internal class PoiDetailInformationView(
    context: Context,
    attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {

    private val _binding =
        PoiDetailInformationLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    val binding: PoiDetailInformationLayoutBinding
        get() = _binding

    var innerView: View? = null

    /**
     * Computed once per instance, so every inner view passed to setView gets this same id.
     */
    val innerViewId = System.currentTimeMillis().toInt()

    init {
        // The theme colour is read once at construction; later theme changes do not repaint the
        // separator.
        _binding.poiDetailInformationSeparator.setBackgroundColor(PTRMapWidgetFragment.theme.foregroundColor.v200)
    }

    /**
     * The swap is posted to the layout and runs on a later UI pass; calls run in order, so the
     * last view wins. Existing params must be RelativeLayout.LayoutParams or the cast throws; if
     * there are none, the view gets wrap width and full height.
     */
    fun setView(innerView: View) {
        _binding.poiDetailInformationLayout.post {

            // Remove existing inner view
            this.innerView?.let {
                _binding.poiDetailInformationLayout.removeView(it)
            }

            // Get the RelativeLayout params of the new inner view
            // and create new if they are null for some reason
            val innerViewLayoutParams =
                innerView.layoutParams as RelativeLayout.LayoutParams? ?: RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

            // Forcefully assign ID to inner view so we can use it to align layouts in the future
            innerView.id = innerViewId

            // Make sure the inner view starts from parent start and ends right before the separator
            innerViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, -1)
            // The rule above passes -1, which equals RelativeLayout.TRUE.
            innerViewLayoutParams.addRule(
                RelativeLayout.START_OF,
                _binding.poiDetailInformationSeparator.id
            )
            // Assign layout params to new inner view once again
            innerView.layoutParams = innerViewLayoutParams

            // Cache the inner view for future removal
            this.innerView = innerView

            // Add the new view to parent
            _binding.poiDetailInformationLayout.addView(innerView)

        }
    }

    /**
     * Visibility is posted to the separator; GONE also frees its space.
     */
    fun setSeparatorVisible(isVisible: Boolean) {
        with(_binding) {
            poiDetailInformationSeparator.post {
                poiDetailInformationSeparator.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }

}
