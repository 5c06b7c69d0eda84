/*
 * Function0 whose invoke has no effect, used where an action is expected.
 */
package com.brabevel.ui.map.views


internal object NoOpActionC : Function0<Unit> {
    override fun invoke() {}
}
