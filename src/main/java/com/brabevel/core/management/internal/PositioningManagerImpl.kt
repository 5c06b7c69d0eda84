/*
 * Reports the positioning service state and positions by passing nativeRef, the shared pointer
 * held by the base class, to native functions, and can also inject an externally computed
 * position. Each getter calls notifySDKUse before its native call. The companion's init loads the
 * native library so the external functions are bound before use. The two listener externals
 * implement the base class's native hooks.
 */
package com.brabevel.core.management.internal

import com.brabevel.core.AbstractListenerAdvertiser
import com.brabevel.core.analytics.notifySDKUse
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositioningManager
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.CppSharedPtr

internal class PositioningManagerImpl(cppPositionManager: CppSharedPtr) : AbstractListenerAdvertiser<PositioningManager.Listener>(cppPositionManager), PositioningManager {

    override fun getState(): PositioningTypes.PositioningServiceState {
        notifySDKUse()
        return getServiceState0(nativeRef)
    }

    override fun getCurrentCalculatedPosition(): CalculatedPosition? {
        notifySDKUse()
        return getCurrentLocation0(nativeRef)
    }

    override fun getLastValidCalculatedPosition(): CalculatedPosition {
        notifySDKUse()
        return getLastValidLocation0(nativeRef)
    }

    companion object {
        init {
            Pointr.loadLibrary()
        }
    }

    private external fun getServiceState0(ptrPositionManager: CppSharedPtr): PositioningTypes.PositioningServiceState

    private external fun getCurrentLocation0(ptrPositionManager: CppSharedPtr): CalculatedPosition

    private external fun getLastValidLocation0(ptrPositionManager: CppSharedPtr) : CalculatedPosition

    /**
     * Kept private, so callers reach it only through feedExternalCalculatedPosition.
     */
    private external fun feedExternalCalculatedPosition0(ptrPositionManager: CppSharedPtr, position: CalculatedPosition)

    override external fun addListener0(nativeRef: CppSharedPtr, listener: PositioningManager.Listener): CppSharedPtr
    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    /**
     * Unlike the getters, this hands the position to native code without calling notifySDKUse.
     */
    override fun feedExternalCalculatedPosition(position: CalculatedPosition) {
        feedExternalCalculatedPosition0(nativeRef, position)
    }
}
