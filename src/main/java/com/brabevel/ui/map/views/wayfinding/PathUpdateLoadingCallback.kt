/*
 * Switches the sheet into its loading state when a path update starts.
 */
package com.brabevel.ui.map.views.wayfinding

import com.brabevel.ui.databinding.MarkMyCarSheetBinding

internal class PathUpdateLoadingCallback(
    private val binding: MarkMyCarSheetBinding,
    private val sheet: MarkMyCarBottomSheet,
) : Function0<Unit> {

    override fun invoke() {
        // Posting defers the change to the view's message queue, so it runs on the UI thread.
        binding.root.post {
            sheet.setLoading(isLoading = true)
        }
    }
}
