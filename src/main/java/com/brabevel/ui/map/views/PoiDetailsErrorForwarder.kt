/*
 * Ignores the incoming string and passes the error fixed at construction to onComplete instead.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

internal class PoiDetailsErrorForwarder(
    private val onComplete: (PTRBaseError?) -> Unit,
    private val safeError: PTRBaseError?
) : (String?)->Unit
{
    override fun invoke(p1: String?) {
        onComplete.invoke(safeError)
    }
}
