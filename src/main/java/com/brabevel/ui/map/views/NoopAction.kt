/*
 * Does nothing; ShowSiteCallback passes it as the action for the Poi-stage error.
 */
package com.brabevel.ui.map.views

internal object NoopAction : () -> Unit {
    override fun invoke() {
        // noop
    }
}
