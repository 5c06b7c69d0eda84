/*
 * Shared animation helpers. Int and ARGB ValueAnimators start at once with a decelerating curve
 * and hand each value to the caller's listener. The view helpers set the alpha, x or height of a
 * view and can apply a visibility when the animation ends. Before configuring, the view helpers
 * clear the listener on the view's single ViewPropertyAnimator and then cancel it. This keeps an
 * earlier call's end-of-animation visibility change from firing on top of the new one. They return
 * that animator so callers can chain more settings.
 */
package com.brabevel.ui.map.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation

class AnimUtils {
    companion object {
        /**
         * Runs for a fixed 400 ms. Example: 0 to 100 with DecelerateInterpolator(2f) covers most
         * of the range early and eases into 100. Read each value from animation.animatedValue as
         * an Int.
         */
        fun startIntAnimator(
            from: Int,
            to: Int,
            listener: ValueAnimator.AnimatorUpdateListener
        ):ValueAnimator{
            val valueAnimator = ValueAnimator.ofInt(from, to)
            valueAnimator.duration = 400
            valueAnimator.interpolator = DecelerateInterpolator(2f)
            valueAnimator.addUpdateListener(listener)
            valueAnimator.start()
            return valueAnimator
        }

        /**
         * Same as the overload above, but with a caller-chosen duration in milliseconds.
         */
        fun startIntAnimator(
            from: Int,
            to: Int,
            duration: Long,
            listener: ValueAnimator.AnimatorUpdateListener
        ):ValueAnimator{
            val valueAnimator = ValueAnimator.ofInt(from, to)
            valueAnimator.duration = duration
            valueAnimator.interpolator = DecelerateInterpolator(2f)
            valueAnimator.addUpdateListener(listener)
            valueAnimator.start()
            return valueAnimator
        }

        fun alphaAnimator(
            view: View,
            alpha: Float? = null,
            x: Float? = null,
            visibilityAfter: Int? = null,
            duration: Long = 400
        ):ViewPropertyAnimator{
            // view.animate() returns the same object each time, so the old listener must be
            // cleared. Otherwise it would survive into calls that pass no visibilityAfter.
            view.animate().setListener(null)
            view.animate().cancel()
            val anim = view.animate()
            // Only the properties passed in are animated; null leaves that property alone.
            if(alpha != null) anim.alpha(alpha)
            if(x != null) anim.x(x)
            if(visibilityAfter != null){
                // The visibility is applied only at the end, so a fade-out stays visible until the
                // fade finishes.
                anim.setListener(object: AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = visibilityAfter
                    }
                })
            }
            anim.duration = duration
            anim.interpolator = DecelerateInterpolator(2f)
            return anim
        }

        /**
         * The height itself changes through HeightAnimation, which runs for its own ANIM_TIME. The
         * duration parameter only times the returned ViewPropertyAnimator and its visibility
         * listener.
         */
        fun heightAnimator(view: View, viewHeight: Int, visibilityAfter: Int? = null, duration: Long = 400):ViewPropertyAnimator{
            view.setAnimation(HeightAnimation(view, viewHeight))
            view.animate().setListener(null)
            view.animate().cancel()
            val anim = view.animate()
            if(visibilityAfter != null){
                anim.setListener(object: AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = visibilityAfter
                    }
                })
            }
            anim.duration = duration
            anim.interpolator = DecelerateInterpolator(2f)
            return anim
        }

        /**
         * Animates between two ARGB colors and reports each value to the listener
         */
        fun startColorAnimator(
            startColor: Int,
            endColor: Int,
            listener: ValueAnimator.AnimatorUpdateListener?
        ):ValueAnimator{
            // ofArgb interpolates each colour channel separately, which blending the raw int
            // values would not do.
            val valueAnimator = ValueAnimator.ofArgb(startColor, endColor)
            valueAnimator.duration = 400
            valueAnimator.interpolator = DecelerateInterpolator(2f)
            valueAnimator.addUpdateListener(listener)
            valueAnimator.start()
            return valueAnimator
        }
    }

    /**
     * Rewrites the view's layoutParams.height on each frame, moving from the starting height to
     * finalHeight. Example: going from 200 to 0, an interpolated time of 0.5 sets the height to
     * 100.
     */
    class HeightAnimation(var view: View, var finalHeight:Int): Animation() {
        var initialHeight = 0
        var params: ViewGroup.LayoutParams? = null
        var cancelled = false

        init{
            initialHeight = view.layoutParams.height
            // A layout height of 0, MATCH_PARENT (-1) or WRAP_CONTENT (-2) is not a pixel size, so
            // the measured height is used instead.
            if (initialHeight <= 0) {
                initialHeight = view.height
            }
            // Must run here, because applyTransformation expects params to be non-null.
            init()
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            params!!.height = initialHeight + ((finalHeight - initialHeight) * interpolatedTime).toInt()
            view.requestLayout()
        }

        override fun cancel() {
            super.cancel()
            cancelled = true
        }

        fun init() {
            params = view.layoutParams
            // Overrides any default with 300 ms and a softer 1.4 deceleration.
            duration = ANIM_TIME
            interpolator = DecelerateInterpolator(1.4f)
        }

        companion object {
            const val ANIM_TIME = 300L
        }
    }
}
