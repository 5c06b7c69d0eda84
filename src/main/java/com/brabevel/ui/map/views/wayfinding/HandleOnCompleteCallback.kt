/*
 * Completion handler that accepts an optional message and ignores it.
 */
package com.brabevel.ui.map.views.wayfinding

internal object HandleOnCompleteCallback : Function1<String?, Unit> {
    override fun invoke(message: String?) = Unit
}
