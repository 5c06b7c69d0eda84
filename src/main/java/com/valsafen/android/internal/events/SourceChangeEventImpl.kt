/*
 * An immutable player event of type SOURCECHANGE that carries the new source description and,
 * optionally, the playback pipeline; either may be null, and the timestamp defaults to creation
 * time.
 */
package com.valsafen.android.internal.events

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.SourceChangeEvent
import com.valsafen.android.api.source.PlaybackPipeline
import com.valsafen.android.api.source.SourceDescription
import java.util.Date

internal class SourceChangeEventImpl(
    date: Date = Date(), private val sourceDescription: SourceDescription?,
    private val playbackPipeline: PlaybackPipeline? = null
) : PlayerEvent<SourceChangeEvent>(PlayerEventTypes.SOURCECHANGE, date), SourceChangeEvent {


    override fun getSource(): SourceDescription? {
        return sourceDescription
    }

    override fun getPlaybackPipeline(): PlaybackPipeline? {
        return playbackPipeline
    }
}
