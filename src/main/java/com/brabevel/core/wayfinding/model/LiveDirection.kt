/*
 * Wraps a native live navigation direction held behind a shared pointer and exposes its fields as
 * Kotlin properties. Each property calls a private external getter on first read and caches the
 * result for the instance's lifetime. isSame compares two instances only on their text and type
 * fields.
 */
package com.brabevel.core.wayfinding.model

import com.brabevel.core.management.Pointr
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

@JniAccess(
    source = [
        "LiveDirection.cpp",
        "RouteSession.cpp",
        "RouteSessionListenerWrapper.hpp"
    ]
)
class LiveDirection(val cppSharedPtr: CppSharedPtr) {
    companion object {
        /**
         * Runs during the class's static initialization, so the native library is loaded before
         * any external getter can be called.
         */
        init {
            Pointr.loadLibrary()
        }
    }

    /**
     * Lazy in the default synchronized mode, so the native value is fetched at most once per
     * instance, even under concurrent reads.
     */
    val type: LiveDirectionType by lazy { getLiveDirectionType0() }

    val message: String by lazy { getLiveDirectionMessage0() }

    val messageType: DirectionMessageType by lazy { getDirectionMessageType0() }

    val distance: Double by lazy { getLiveDirectionDistance0() }

    val time: Double by lazy { getLiveDirectionTime0() }

    val shouldDisplayDistance: Boolean by lazy { getShouldDisplayDistance0() }

    val transitionInfo: TransitionInfo by lazy { getTransitionInfo0() }

    val originalDirection: RouteDirection by lazy { getOriginalDirection0() }

    val transitionTypeCode: String by lazy { getTransitionTypeCode0() }

    /**
     * Each getter defaults its argument to this instance's pointer, which lets the lazy blocks
     * call it with no arguments.
     */
    private external fun getLiveDirectionType0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): LiveDirectionType

    private external fun getLiveDirectionMessage0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): String

    private external fun getLiveDirectionDistance0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): Double

    private external fun getLiveDirectionTime0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): Double

    private external fun getDirectionMessageType0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): DirectionMessageType

    private external fun getShouldDisplayDistance0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): Boolean

    private external fun getTransitionInfo0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): TransitionInfo

    private external fun getOriginalDirection0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): RouteDirection

    private external fun getTransitionTypeCode0(cppSharedPtr: CppSharedPtr = this.cppSharedPtr): String

    /**
     * Ignores distance, time, transitionInfo and originalDirection, so two directions that differ
     * only in remaining distance count as the same. Reading the compared properties fetches and
     * caches them on both instances.
     */
    fun isSame(other: LiveDirection?): Boolean {
        if (other == null) return false
        if (other === this) return true
        if (this.type !== other.type) return false
        if (this.messageType !== other.messageType) return false
        if (this.shouldDisplayDistance != other.shouldDisplayDistance) return false
        if (this.transitionTypeCode != other.transitionTypeCode) return false
        if (this.message != other.message) return false

        return true
    }
}
