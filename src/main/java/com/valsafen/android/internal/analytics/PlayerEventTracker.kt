/*
 * Turns player and ad events into analytics reports. The constructor registers listeners for
 * errors, source changes and ad starts. A source change arms a one-shot PLAYING listener, so a new
 * impression is reported on the first playback after a source is set, not on the change itself.
 */
package com.valsafen.android.internal.analytics

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.ads.AdBeginEvent
import com.valsafen.android.api.event.ads.AdIntegrationKind
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.SourceChangeEvent
import com.valsafen.android.api.player.Player

internal class PlayerEventTracker(private val player: Player, private val reporter: AnalyticsReporter) {

    private val trackFirstPlaying = object : EventListener<PlayingEvent> {
        override fun handleEvent(event: PlayingEvent) {
            // Only the first source entry is reported; with no source, an empty string and a null
            // type are sent.
            val source = player.source?.sources?.firstOrNull()
            reporter.reportNewImpression(source?.src ?: "", source?.type, null)
            // Removing itself and clearing the flag lets the next source change arm it again.
            player.removeEventListener(PlayerEventTypes.PLAYING, this)
            isListeningToPlayEvent = false
        }
    }

    init {
        trackErrorEvents()
        trackSourceChangeEvents()
        trackAdEvents()
    }

    private var isListeningToPlayEvent = false

    private fun trackAdEvents() {
        player.ads.addEventListener(AdsEventTypes.AD_BEGIN, EventListener<AdBeginEvent> {
            if (it?.ad?.integration == AdIntegrationKind.THEO_ADS) {
                reporter.reportNewTheoAdsImpression(null)
            }
        })
    }

    private fun trackErrorEvents() {
        player.addEventListener(PlayerEventTypes.ERROR, EventListener<ErrorEvent> {
            // The playback position is multiplied by 1000 and truncated, so 2.5 becomes 2500.
            val offset = player.currentTime
            reporter.reportError(it.errorObject.message ?: "", (offset * 1000).toLong(), null)
        })
    }

    private fun trackSourceChangeEvents() {
        player.addEventListener(PlayerEventTypes.SOURCECHANGE, EventListener<SourceChangeEvent> {
            /*
			Only report newsource impressions on the playing event
			 */
            if (!isListeningToPlayEvent) {
                player.addEventListener(PlayerEventTypes.PLAYING, trackFirstPlaying)
                isListeningToPlayEvent = true
            }
        })
    }
}
