/*
 * Keeps one process-wide registry of live player views by their getTHEOid value: constructing a
 * view adds it, destroying it removes it, and valsafenViewSharedContext returns the single shared
 * instance.
 */
@file:JvmName("SharedContexts")

package com.valsafen.android.internal.context

import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.internal.ValsaFenViewInternal

/**
 * The player views alive in the process, by view id.
 */
class ValsaFenViewSharedContext {
    /**
     * A second view with the same id overwrites the earlier value.
     */
    val tpvMap: MutableMap<Int, ValsaFenView> = LinkedHashMap()

    fun onConstructNewTPV(viewInternal: ValsaFenViewInternal) {
        tpvMap[viewInternal.getTHEOid()] = viewInternal.view
    }

    fun onDestroyValsaFenView(viewInternal: ValsaFenViewInternal) {
        tpvMap.remove(viewInternal.getTHEOid())
    }
}

private val sharedContext = ValsaFenViewSharedContext()

fun valsafenViewSharedContext(): ValsaFenViewSharedContext = sharedContext
