/*
 * Carries the position, the init data type and the init data a player reports for encrypted
 * content; each getter returns its value unchanged.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.EventType
import java.util.Date

/**
 * The init data arrives as a String already, and no decoding happens here.
 */
internal class EncryptedEvent(
    type: EventType<com.valsafen.android.api.event.player.EncryptedEvent>, date: Date, private val currentTime: Double, private val initDataType: String, private val initData: String
) : PlayerEvent<com.valsafen.android.api.event.player.EncryptedEvent>(type, date), com.valsafen.android.api.event.player.EncryptedEvent {
    override fun getCurrentTime(): Double = currentTime

    override fun getInitDataType(): String = initDataType

    override fun getInitData(): String = initData
}
