/*
 * Ignores its message; used as the completion when showing the site fails.
 */
package com.brabevel.ui.map.views

internal object LogShowSiteError : (String?) -> Unit {
    override fun invoke(p1: String?) {
        // Noop
    }
}
