/*
 * Lists the six route session states, each with the integer code used by native code, and converts
 * such codes back to states.
 */
package com.brabevel.core.wayfinding.session

import com.brabevel.core.util.JniAccess

enum class RouteSessionState(val state: Int) {
    Init(0),
    Active(1),
    Faded(2),
    Arrived(3),
    Aborted(4),
    Failed(5)
    ;

    companion object {

        @JvmStatic
        @JniAccess(
            method = ["onPathSessionUpdatedState", "onARControllerUpdatedPathSessionState"],
            source = [
                "RouteSessionListenerWrapper.hpp",
                "ARControllerListenerWrapper.hpp"
            ]
        )
        /**
         * Called from native listener wrappers; e.g. 3 gives Arrived, while 6 or -1 throws an
         * IllegalArgumentException that names the bad value.
         */
        fun getStateFromOrdinal(ordinal: Int) = when (ordinal) {
            0 -> Init
            1 -> Active
            2 -> Faded
            3 -> Arrived
            4 -> Aborted
            5 -> Failed
            else -> throw IllegalArgumentException(
                "Undefined ${RouteSessionState::class.java} ordinal. " +
                        "Given ordinal = $ordinal"
            )
        }
    }
}
