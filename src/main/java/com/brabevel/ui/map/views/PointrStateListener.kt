/*
 * Waits for the Pointr engine to settle. On RUNNING, or on any state whose value is negative, it
 * passes the state to the completion callback and removes itself from the fragment's Pointr
 * instance.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.nativecore.wrappers.Plog

class PointrStateListener(
    private val completion: (Pointr.State) -> Unit,
    private val fragment: PTRMapWidgetFragment
) :
    PointrListener {

    override fun onStateUpdated(state: Pointr.State?) {
        if (state == Pointr.State.RUNNING) {
            Plog.v("Pointr is running")
            completion(state)
            fragment.pointr?.removeListener(this)
        } else if ((state?.`val` ?: 0) < 0) {
            Plog.e("Pointr encountered an error, showing start error")
            completion(state!!)
            fragment.pointr?.removeListener(this)
        }
    }
}
