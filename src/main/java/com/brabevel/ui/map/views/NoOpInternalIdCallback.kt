package com.brabevel.ui.map.views


/**
 * No-op completion callback for focusOnCoordinateByInternalIdentifier.
 */
internal object NoOpInternalIdCallback : Function1<String, Unit> {
    /**
     * Ignores the completion string; passed where a non-null callback is needed.
     */
    override fun invoke(value: String) {}
}
