/*
 * Places clickable image views in an overlay FrameLayout, each sized and positioned from a
 * bounding box given as fractions of a tracked view's size. update() attaches a layout listener to
 * the tracked view; each layout change re-aligns the overlay over that view and re-lays out every
 * stored image from its saved box. add() requires update() to have been given a non-null view
 * first.
 */
package com.valsafen.android.internal.render

import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.abs

internal class DrawableOverlay (private val overlay: FrameLayout) {

    /**
     * The box is kept with the image so the image can be re-sized whenever the tracked view
     * changes size.
     */
    data class DrawableData(val imageView: ImageView, val boundingBox: RectF)

    private var  view: View? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Adding an existing key replaces the map entry but leaves the earlier ImageView in the
     * overlay.
     */
    private val drawables = mutableMapOf<String, DrawableData>()
    private val onLayoutChangeListener =
        View.OnLayoutChangeListener { _, _, _, _, _, oldLeft, oldTop, oldRight, oldBottom ->
            val view = this.view ?: return@OnLayoutChangeListener

            // Posting runs the alignment after this callback returns rather than inside the layout
            // pass that triggered it.
            mainHandler.post {
                alignOverlay(view, overlay)
            }
        }

    private fun alignOverlay(view: View, overlay: ViewGroup) {
        val lp = FrameLayout.LayoutParams(view.width, view.height)
        lp.leftMargin = view.left
        lp.topMargin = view.top
        overlay.layoutParams = lp

        drawables.values.forEach { drawableData ->
            sizeDrawable(drawableData.imageView, view, drawableData.boundingBox)
        }
    }

    private fun sizeDrawable(imageView: ImageView, view: View, boundingBox: RectF) {
        // A box of left 0.25, top 0.1, right 0.75, bottom 0.5 on a 400x200 view gives margins 100
        // and 20 and a 200x80 image; abs keeps an inverted box from giving a negative size.
        val marginLeft = (view.width * boundingBox.left).toInt()
        val marginTop = (view.height * boundingBox.top).toInt()
        val width = (view.width * abs(boundingBox.width())).toInt()
        val height = (view.height * abs(boundingBox.height())).toInt()

        val lp = FrameLayout.LayoutParams(width, height)
        lp.leftMargin = marginLeft
        lp.topMargin = marginTop

        imageView.layoutParams = lp
    }

    fun add(drawable: Drawable, key: String, boundingBox: RectF, onClickListener: (String) -> Unit) {
        val view = this.view ?: throw IllegalStateException("View should be set first to add a drawable");
        val imageView = ImageView(overlay.context)
        imageView.setImageDrawable(drawable)
        sizeDrawable(imageView, view, boundingBox)
        imageView.isClickable = true
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.setOnClickListener {
            onClickListener(key)
        }
        overlay.addView(imageView)
        drawables[key] = DrawableData(imageView, boundingBox)
    }

    fun remove(key: String) {
        val data = drawables[key]
        overlay.removeView(data?.imageView)
        drawables.remove(key)
    }

    fun clear() {
        overlay.removeAllViews()
        drawables.clear()
    }

    fun update(view: View?) {
        // Only a different view moves the listener, so repeated calls never register it twice;
        // null just detaches it.
        if (this.view != view) {
            this.view?.removeOnLayoutChangeListener(onLayoutChangeListener)
            view?.addOnLayoutChangeListener(onLayoutChangeListener)
            this.view = view
        }
    }

}
