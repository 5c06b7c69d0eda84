/*
 * Forwards each listener it is invoked with straight to the wrapped op.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.management.PTRListener

internal class AdvertiseWrapper(val op: (PTRListener) -> Unit) : (PTRListener) -> Unit {
    override fun invoke(p1: PTRListener) {
        op.invoke(p1)
    }
}
