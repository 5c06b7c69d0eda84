/*
 * Displays a coloured card that shows a point of interest's open state as a label. The colours are
 * read once from the map widget theme when the view is built. setType then maps each known open
 * state to a background colour, a text colour and a localized string.
 */
package com.brabevel.ui.map.views.helper_views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PTRPoiOpenState
import com.brabevel.ui.R
import com.brabevel.ui.databinding.PoiOpeningTagLayoutBinding
import com.brabevel.ui.map.views.PTRMapWidgetFragment

internal class PoiOpeningTagView(
    context: Context,
    attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {

    private var _binding: PoiOpeningTagLayoutBinding? =
        PoiOpeningTagLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private val binding: PoiOpeningTagLayoutBinding
        get() = _binding!!

    /**
     * These are plain colour ints copied from the theme during construction. Any later change to
     * PTRMapWidgetFragment.theme does not reach an existing view.
     */
    private val openBgColor: Int
    private val openTextColor: Int
    private val opensSoonBgColor: Int
    private val opensSoonTextColor: Int
    private val closedBgColor: Int
    private val closedTextColor: Int
    private val closesSoonBgColor: Int
    private val closesSoonTextColor: Int

    init {
        PTRMapWidgetFragment.theme.apply {
            openBgColor = successColor.v100
            openTextColor = successColor.v700
            // The "opens soon" and "closes soon" states share the same alert colours. Only their
            // label text tells them apart.
            opensSoonBgColor = alertColor.v100
            opensSoonTextColor = alertColor.v600
            closedBgColor = dangerColor.v100
            closedTextColor = dangerColor.v700
            closesSoonBgColor = alertColor.v100
            closesSoonTextColor = alertColor.v600
        }
    }

    /**
     * The suppression is needed because the open24/7 label is built by joining the localized
     * "open" string with a literal " 24/7", for example "Open 24/7".
     */
    @SuppressLint("SetTextI18n")
    fun setType(state: PTRPoiOpenState) {
        // Unlike the sibling views, this method does not post its updates. It changes the views on
        // the calling thread, so it has to be called on the UI thread.
        when (state) {
            PTRPoiOpenState.open247 -> {
                binding.poiDetailOpeningTagLayout.setCardBackgroundColor(openBgColor)
                binding.poiDetailOpeningTagTextView.setTextColor(openTextColor)
                binding.poiDetailOpeningTagTextView.text =
                    context.getString(R.string.poi_open_tag_text) + " 24/7"
            }
            PTRPoiOpenState.open -> {
                binding.poiDetailOpeningTagLayout.setCardBackgroundColor(openBgColor)
                binding.poiDetailOpeningTagTextView.setTextColor(openTextColor)
                binding.poiDetailOpeningTagTextView.text =
                    context.getString(R.string.poi_open_tag_text)
            }
            PTRPoiOpenState.closed -> {
                binding.poiDetailOpeningTagLayout.setCardBackgroundColor(closedBgColor)
                binding.poiDetailOpeningTagTextView.setTextColor(closedTextColor)
                binding.poiDetailOpeningTagTextView.text =
                    context.getString(R.string.poi_closed_tag_text)
            }
            PTRPoiOpenState.opensSoon -> {
                binding.poiDetailOpeningTagLayout.setCardBackgroundColor(opensSoonBgColor)
                binding.poiDetailOpeningTagTextView.setTextColor(opensSoonTextColor)
                binding.poiDetailOpeningTagTextView.text =
                    context.getString(R.string.poi_opens_soon_tag_text)
            }
            PTRPoiOpenState.closesSoon -> {
                binding.poiDetailOpeningTagLayout.setCardBackgroundColor(closesSoonBgColor)
                binding.poiDetailOpeningTagTextView.setTextColor(closesSoonTextColor)
                binding.poiDetailOpeningTagTextView.text =
                    context.getString(R.string.poi_closes_soon_tag_text)
            }
            else -> {
                // Any state not matched above only logs a warning. The card keeps whatever colours
                // and text it showed before.
                Plog.w("Could not infer type of Poi Tag")
            }
        }
    }

}
