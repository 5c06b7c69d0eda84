/*
 * Inflates the tag layout into itself and displays one tag label, which setTagName changes.
 */
package com.brabevel.ui.map.views.helper_views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brabevel.ui.databinding.PoiDetailTagLayoutBinding

internal class PoiDetailTagView(
    context: Context,
    attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {

    private var _binding: PoiDetailTagLayoutBinding? =
        PoiDetailTagLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private val binding: PoiDetailTagLayoutBinding
        get() = _binding!!

    /**
     * The text is set inside a post on the root view, so it is applied on the UI thread after any
     * pending layout work, whatever thread calls this.
     */
    fun setTagName(tagName: String) {
        with(binding) {
            root.post {
                poiDetailTagTextView.text = tagName
            }
        }
    }

}
