/*
 * Carries the key system name a player reports when content protection succeeds; getKeySystem
 * returns it as given.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import java.util.Date

/**
 * Fully qualified API names avoid a clash with this class's own name.
 */
internal class ContentProtectionSuccessEvent(
    type: EventType<com.valsafen.android.api.event.player.ContentProtectionSuccessEvent>, date: Date, private val keySystem: String
) : PlayerEvent<com.valsafen.android.api.event.player.ContentProtectionSuccessEvent>(type, date), com.valsafen.android.api.event.player.ContentProtectionSuccessEvent {
    override fun getKeySystem(): String = keySystem
}
