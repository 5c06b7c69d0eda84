/*
 * Touches go to the scale detector only while isZoomable, but always to the gesture detector.
 * Pinch and double tap both pass through zoomBy, which keeps currentScale and zoomMatrix in step
 * and sets the matrix as imageMatrix. The first zoom copies the fitted image matrix and switches
 * to MATRIX scale type, so scaling starts from what was on screen; resetZoom returns to
 * FIT_CENTER. Panning moves the same matrix and works only while the scale is above 1.
 */
package com.brabevel.ui.map.views.helper_views

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view the user can zoom with two fingers (and, when enabled, with a double tap) and
 * pan while zoomed. A single tap reaches the click listener.
 */
internal class ZoomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var isZoomable: Boolean = true

    private var doubleTapToZoom = false
    private var clickListener: (() -> Unit)? = null
    private var currentScale = 1f
    private val zoomMatrix = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            clickListener?.invoke()
            // The tap counts as handled only when a listener is set.
            return clickListener != null
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!doubleTapToZoom || !isZoomable) return false
            // Double tap toggles: a zoomed image goes back to fit, an unzoomed one doubles around
            // the tapped point.
            if (currentScale > 1f) resetZoom() else zoomBy(DOUBLE_TAP_SCALE, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At scale 1 or below the image fills its fitted place, so a drag is left to other
            // handlers.
            if (currentScale <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            imageMatrix = zoomMatrix
            return true
        }
    })

    fun setDoubleTapToZoom(enabled: Boolean) {
        doubleTapToZoom = enabled
    }

    fun setClickListener(listener: () -> Unit) {
        clickListener = listener
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        // The scale is clamped to 1..MAX_SCALE; for example, at 3 with factor 2 it becomes 6,
        // clamped to 4, and the matrix scales by 4/3.
        val newScale = (currentScale * factor).coerceIn(1f, MAX_SCALE)
        // When the clamp leaves the scale unchanged, the matrix and scale type are left alone.
        if (newScale == currentScale) return
        // The fitted matrix is copied first; otherwise switching to MATRIX would drop the fit and
        // the image would jump.
        if (scaleType != ScaleType.MATRIX) {
            zoomMatrix.set(imageMatrix)
            scaleType = ScaleType.MATRIX
        }
        zoomMatrix.postScale(newScale / currentScale, newScale / currentScale, focusX, focusY)
        currentScale = newScale
        imageMatrix = zoomMatrix
    }

    private fun resetZoom() {
        currentScale = 1f
        zoomMatrix.reset()
        scaleType = ScaleType.FIT_CENTER
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isZoomable) scaleDetector.onTouchEvent(event)
        val handled = gestureDetector.onTouchEvent(event)
        // While zoomed, the event is claimed even if no detector handled it, so the rest of the
        // gesture keeps coming here.
        return handled || (isZoomable && currentScale > 1f) || super.onTouchEvent(event)
    }

    companion object {
        private const val MAX_SCALE = 4f
        private const val DOUBLE_TAP_SCALE = 2f
    }
}
