/*
 * Adapts an optional callback to Animator.AnimatorListener so that it runs when the animation
 * ends, and a null callback does nothing.
 */
package com.brabevel.ui.map.views

import android.animation.Animator

class OnEndAnimatorListener(
    private val onComplete: (() -> Unit)?
) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
    /**
     * Nothing runs here because cancelling an Animator also calls onAnimationEnd.
     */
    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        onComplete?.invoke()
    }
}
