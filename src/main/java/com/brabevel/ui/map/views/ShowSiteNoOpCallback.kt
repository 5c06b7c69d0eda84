package com.brabevel.ui.map.views

/**
 * No-op callback for site error handling.
 */
internal object ShowSiteNoOpCallback : (String?) -> Unit {
    /**
     * Passed to handleFailure when a site failure needs no completion report.
     */
    override fun invoke(message: String?) {
        // no-op
    }
}
