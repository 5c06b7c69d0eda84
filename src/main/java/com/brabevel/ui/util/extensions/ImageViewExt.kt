/*
 * Animates a view's colour with ValueAnimator.ofArgb, applying each interpolated ARGB value as an
 * image colour filter or as the text colour. Every call starts a new animator and keeps no handle
 * to it, so earlier runs on the same view are not cancelled.
 */
package com.brabevel.ui.util.extensions

import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.TextView

fun ImageView.animateColorChange(startColor: Int, endColor: Int, duration: Long = 500L) {
    ValueAnimator.ofArgb(startColor, endColor).apply {
        this.duration = duration
        addUpdateListener { setColorFilter(it.animatedValue as Int) }
    }.start()
}

/**
 * Moves the text colour from the current one to [endColor].
 */
fun TextView.animateColorChange(endColor: Int, duration: Long = 500L) {
    ValueAnimator.ofArgb(currentTextColor, endColor).apply {
        this.duration = duration
        addUpdateListener { setTextColor(it.animatedValue as Int) }
    }.start()
}
