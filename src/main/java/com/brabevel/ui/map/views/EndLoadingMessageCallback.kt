/*
 * Adapts an error callback into a message callback that passes on the error's message, or null
 * when there is no error.
 */
package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

internal class EndLoadingMessageCallback(
    private val onComplete: (String?) -> Unit
) : (PTRBaseError?) -> Unit {
    override fun invoke(ptrBaseError: PTRBaseError?) {
        onComplete(ptrBaseError?.message)
    }
}
