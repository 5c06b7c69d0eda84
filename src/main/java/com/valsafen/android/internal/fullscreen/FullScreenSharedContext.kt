/*
 * A process-wide registry that maps each player view to its full screen manager; each manager adds
 * itself from its init, and onDestroy removes it.
 */
package com.valsafen.android.internal.fullscreen

import com.valsafen.android.internal.ValsaFenViewInternal

/**
 * The full screen managers of the player views alive in the process.
 */
class FullScreenSharedContext private constructor() {
    private val managers = LinkedHashMap<ValsaFenViewInternal, FullScreenManager>()

    fun onConstruct(manager: FullScreenManager) {
        // There is one entry per view, so a second manager for the same view replaces the first.
        managers[manager.viewInternal] = manager
    }

    fun onDestroy(viewInternal: ValsaFenViewInternal) {
        managers.remove(viewInternal)
    }

    companion object {
        /**
         * This single object is created with the companion and returned on every call.
         */
        private val instance = FullScreenSharedContext()

        @JvmStatic
        fun fullScreenSharedContext(): FullScreenSharedContext = instance
    }
}
