/*
 * Completion that discards its message; ShowSiteFromLevelAction passes it to showSite.
 */
package com.brabevel.ui.map.views

internal object ShowSiteStringCallback : (String?) -> Unit {

    override fun invoke(message: String?) = Unit
}
