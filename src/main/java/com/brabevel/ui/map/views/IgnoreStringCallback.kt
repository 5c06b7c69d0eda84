/*
 * A shared message callback that discards whatever message it gets, including null.
 */
package com.brabevel.ui.map.views

internal object IgnoreStringCallback : (String?) -> Unit {
    override fun invoke(message: String?) = Unit
}
