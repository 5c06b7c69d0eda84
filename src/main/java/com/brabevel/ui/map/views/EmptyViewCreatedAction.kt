/*
 * A shared singleton action that does nothing when invoked.
 */
package com.brabevel.ui.map.views

internal object EmptyViewCreatedAction : () -> Unit {
    override fun invoke() {

    }

}
