package com.valsafen.android.internal.track

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.internal.event.EventDispatcherImpl

/**
 * Identity of a track and the dispatcher of its events.
 */
abstract class BaseTrack(
    override val id: String?,
    override val uid: Int,
    override val label: String?,
    override val kind: String?,
    override val language: String?,
) : EventDispatcherImpl<Event<*>>(), Track
