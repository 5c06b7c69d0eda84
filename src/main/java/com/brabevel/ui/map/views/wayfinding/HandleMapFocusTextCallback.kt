/*
 * Handler for map focus text that ignores the message it receives.
 */
package com.brabevel.ui.map.views.wayfinding

internal object HandleMapFocusTextCallback : Function1<String?, Unit> {
    override fun invoke(message: String?) = Unit
}
