/*
 * Holds one constant per player event, each an EventType typed with the event interface it stands
 * for and built from a lambda that returns the event's name string. The type argument lets code
 * holding a constant work with the matching interface, such as ProgressEvent for PROGRESS. The
 * @JvmField annotation exposes every constant as a plain static field, so Java code reads
 * PlayerEventTypes.PLAY directly rather than through a getter.
 */
package com.valsafen.android.api.event.player

import com.valsafen.android.api.event.EventType

/**
 * The types of [PlayerEvent], named as the player reports them.
 */
object PlayerEventTypes {
    @JvmField val CANPLAY: EventType<CanPlayEvent> = EventType { "canplay" }
    @JvmField val CANPLAYTHROUGH: EventType<CanPlayThroughEvent> = EventType { "canplaythrough" }
    @JvmField val CONTENTPROTECTIONERROR: EventType<ContentProtectionErrorEvent> = EventType { "contentprotectionerror" }
    @JvmField val CONTENTPROTECTIONSUCCESS: EventType<ContentProtectionSuccessEvent> = EventType { "contentprotectionsuccess" }
    @JvmField val DESTROY: EventType<DestroyEvent> = EventType { "destroy" }
    @JvmField val DURATIONCHANGE: EventType<DurationChangeEvent> = EventType { "durationchange" }
    @JvmField val ENCRYPTED: EventType<EncryptedEvent> = EventType { "encrypted" }
    @JvmField val ENDED: EventType<EndedEvent> = EventType { "ended" }
    @JvmField val ERROR: EventType<ErrorEvent> = EventType { "error" }
    @JvmField val LOADEDDATA: EventType<LoadedDataEvent> = EventType { "loadeddata" }
    @JvmField val LOADEDMETADATA: EventType<LoadedMetadataEvent> = EventType { "loadedmetadata" }
    @JvmField val LOADSTART: EventType<LoadStartEvent> = EventType { "loadstart" }
    @JvmField val NOSUPPORTEDREPRESENTATIONFOUND: EventType<NoSupportedRepresentationFoundEvent> = EventType { "nosupportedrepresentationfound" }
    @JvmField val PAUSE: EventType<PauseEvent> = EventType { "pause" }
    @JvmField val PLAY: EventType<PlayEvent> = EventType { "play" }
    @JvmField val PLAYING: EventType<PlayingEvent> = EventType { "playing" }
    @JvmField val PROGRESS: EventType<ProgressEvent> = EventType { "progress" }
    /**
     * The name is ratechange while the interface is PlaybackRateChangeEvent, so constant and
     * interface names do not line up here.
     */
    @JvmField val RATECHANGE: EventType<PlaybackRateChangeEvent> = EventType { "ratechange" }
    @JvmField val READYSTATECHANGE: EventType<ReadyStateChangeEvent> = EventType { "readystatechange" }
    /**
     * RESIZE pairs with VideoSizeChangeEvent, which carries the new width and height along with
     * the current time.
     */
    @JvmField val RESIZE: EventType<VideoSizeChangeEvent> = EventType { "resize" }
    @JvmField val SEEKED: EventType<SeekedEvent> = EventType { "seeked" }
    @JvmField val SEEKING: EventType<SeekingEvent> = EventType { "seeking" }
    @JvmField val SEGMENTNOTFOUND: EventType<SegmentNotFoundEvent> = EventType { "segmentnotfound" }
    @JvmField val SOURCECHANGE: EventType<SourceChangeEvent> = EventType { "sourcechange" }
    @JvmField val TIMEUPDATE: EventType<TimeUpdateEvent> = EventType { "timeupdate" }
    @JvmField val VOLUMECHANGE: EventType<VolumeChangeEvent> = EventType { "volumechange" }
    @JvmField val WAITING: EventType<WaitingEvent> = EventType { "waiting" }
}
