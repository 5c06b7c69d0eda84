/*
 * Stateless callback that only writes a verbose log line when invoked, doing no other work.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.nativecore.wrappers.Plog

internal object PTRMapWidgetFragmentStartMapWidget2: () -> Unit {
    override fun invoke() {
        Plog.v("Running pending operations after Pointr is running")
    }
}
