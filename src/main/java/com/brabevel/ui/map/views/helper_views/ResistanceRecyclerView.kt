/*
 * Extends RecyclerView with an adjustable resistance factor, 0.7 by default. onScrolled multiplies
 * the scroll deltas it receives by that factor before passing them to the base class.
 */
package com.brabevel.ui.map.views.helper_views

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

internal class ResistanceRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?): RecyclerView(context, attrs) {
    var resistFactor: Float = 0.7f

    fun setResistanceFactor(resistanceFactor: Float) {
        this.resistFactor = resistanceFactor
    }

    override fun onScrolled(dx: Int, dy: Int) {
        val factor = resistFactor.toInt()
        super.onScrolled(dx * factor, dy * factor)
    }
}
