package com.valsafen.android.internal.fullscreen

import com.valsafen.android.api.fullscreen.FullScreenChangeListener
import com.valsafen.android.internal.ValsaFenViewInternal
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Full screen of one player view and the listeners told when it changes.
 */
class FullScreenManager(val viewInternal: ValsaFenViewInternal) {
    private val listeners = CopyOnWriteArrayList<FullScreenChangeListener>()

    /**
     * True while the view is being moved in or out of full screen; the pause this causes is not
     * the app's.
     */
    var isFullScreenToggleInProgress: Boolean = false
        private set

    init {
        FullScreenSharedContext.fullScreenSharedContext().onConstruct(this)
    }

    fun addFullScreenChangeListener(listener: FullScreenChangeListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeFullScreenChangeListener(listener: FullScreenChangeListener) {
        listeners.remove(listener)
    }
}
