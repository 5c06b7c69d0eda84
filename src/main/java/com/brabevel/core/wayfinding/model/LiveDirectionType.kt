/*
 * Maps the integer codes of live direction kinds, as returned by native code, to enum constants.
 */
package com.brabevel.core.wayfinding.model

import com.brabevel.core.util.JniAccess

enum class LiveDirectionType(val type: Int) {
    Straight(0),
    Turn(1),
    Transition(2),
    Arrived(3),
    Failed(4);

    @JniAccess(
        source = ["LiveDirection.cpp"]
    )
    companion object {
        private val map = values().associateBy(LiveDirectionType::type)

        @JvmStatic
        @JniAccess(
            source = [
                "Route.cpp",
                "LiveDirection.cpp"
            ],
            method = ["Java_com_brabevel_core_wayfinding_model_LiveDirection_getLiveDirectionType0"]
        )
        /**
         * Returns null for any code outside 0..4, for example 2 gives Transition and 7 gives null.
         * JvmStatic makes it callable as a static method.
         */
        fun valueOf(liveDirectionType: Int): LiveDirectionType? = map[liveDirectionType]
    }
}
