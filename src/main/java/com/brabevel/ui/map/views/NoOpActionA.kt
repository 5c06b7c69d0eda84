package com.brabevel.ui.map.views

import kotlin.jvm.functions.Function0

internal object NoOpActionA : Function0<Unit> {
    /**
     * Does nothing; used where a non-null action is required.
     */
    override fun invoke() {}
}
