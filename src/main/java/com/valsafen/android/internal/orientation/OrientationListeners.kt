package com.valsafen.android.internal.orientation

import android.content.Context
import android.view.OrientationEventListener

/**
 * One orientation listener for the process, created with the first player view; it keeps the
 * last device orientation reported, in degrees.
 */
object OrientationListeners {
    private var sharedListener: OrientationEventListener? = null

    var lastOrientation: Int = OrientationEventListener.ORIENTATION_UNKNOWN
        private set

    @JvmStatic
    fun createSharedOrientationListener(context: Context) {
        if (sharedListener != null) return
        val listener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                lastOrientation = orientation
            }
        }
        if (listener.canDetectOrientation()) listener.enable()
        sharedListener = listener
    }
}
