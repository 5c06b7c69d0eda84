/*
 * Function0 with an empty invoke, for callers that require an action.
 */
package com.brabevel.ui.map.views


internal object NoOpActionB : Function0<Unit> {
    override fun invoke() {}
}
