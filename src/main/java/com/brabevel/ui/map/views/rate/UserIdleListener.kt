package com.brabevel.ui.map.views.rate

/**
 * Told when the user has not touched the widget for the idle time.
 */
fun interface UserIdleListener {
    fun onUserIdle()
}
