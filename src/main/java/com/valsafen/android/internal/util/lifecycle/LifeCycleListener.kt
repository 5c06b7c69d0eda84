package com.valsafen.android.internal.util.lifecycle

/**
 * Told when the activity that holds the player goes to the background and comes back.
 */
interface LifeCycleListener {
    fun onTPVActivityPause()

    fun onTPVActivityResume()
}
