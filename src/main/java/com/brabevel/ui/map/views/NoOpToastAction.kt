package com.brabevel.ui.map.views


/**
 * No-op action for the toast message shown when the marked car is cleared.
 */
internal object NoOpToastAction : Function0<Unit> {
    /**
     * The toast has no follow-up action; this only fills the required callback.
     */
    override fun invoke() {}
}
