/*
 * Path update handler that takes an optional message and does nothing.
 */
package com.brabevel.ui.map.views.wayfinding

internal object HandlePathUpdateCallback : Function1<String?, Unit> {
    override fun invoke(message: String?) = Unit
}
