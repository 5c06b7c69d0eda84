/*
 * A shared parameterless action that does nothing when invoked.
 */
package com.brabevel.ui.map.views

internal object NoOpSiteAction : () -> Unit {
    override fun invoke() = Unit
}
