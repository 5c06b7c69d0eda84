/*
 * Holds one EventType constant per THEOlive event, each typed with its event interface and built
 * from a lambda returning its name; @JvmField makes them plain static fields for Java callers.
 */
package com.valsafen.android.api.event.player.theolive

import com.valsafen.android.api.event.EventType

/**
 * The types of [TheoLiveEvent].
 */
object TheoLiveEventTypes {
    @JvmField val DISTRIBUTIONLOADSTART: EventType<DistributionLoadStartEvent> = EventType { "distributionloadstart" }
    @JvmField val DISTRIBUTIONOFFLINE: EventType<DistributionOfflineEvent> = EventType { "distributionoffline" }
    @JvmField val ENDPOINTLOADED: EventType<EndpointLoadedEvent> = EventType { "endpointloaded" }
    /**
     * INTENTTOFALLBACK events carry a ValsaFenException as their reason.
     */
    @JvmField val INTENTTOFALLBACK: EventType<IntentToFallbackEvent> = EventType { "intenttofallback" }
    @JvmField val PUBLICATIONLOADED: EventType<PublicationLoadedEvent> = EventType { "publicationloaded" }
    @JvmField val PUBLICATIONLOADSTART: EventType<PublicationLoadStartEvent> = EventType { "publicationloadstart" }
    @JvmField val PUBLICATIONOFFLINE: EventType<PublicationOfflineEvent> = EventType { "publicationoffline" }
}
