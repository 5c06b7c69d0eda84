/*
 * A shared callback that accepts a nullable string and does nothing.
 */
package com.brabevel.ui.map.views

internal object NoOpLocationCallback : (String?) -> Unit {
    override fun invoke(s: String?) {
    }
}
