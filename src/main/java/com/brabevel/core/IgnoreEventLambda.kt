package com.brabevel.core

import events.ListenerEvent

/**
 * Shared no-op handler; every event is dropped with no side effects.
 */
internal object IgnoreEventLambda: (ListenerEvent) -> Unit {
    override fun invoke(event: ListenerEvent) = Unit
}
