/*
 * Fixes the event types shared by the pipeline and the core. EventType compares by identity, so
 * senders and listeners must use these constants; a new EventType with the same name would reach
 * no listener.
 */
package com.valsafen.mediacodec.event;

/**
 * The events the media controller and its buffers send to the core.
 */
public final class MediaControllerEventTypes {
    private MediaControllerEventTypes() {
    }

    public static final EventType<EmptyEvent> ENABLEVIDEO = new EventType<>("enablevideo");
    public static final EventType<EmptyEvent> DISABLEVIDEO = new EventType<>("disablevideo");
    public static final EventType<EmptyEvent> MARKENDVIDEO = new EventType<>("markendvideo");
    public static final EventType<EmptyEvent> MARKENDAUDIO = new EventType<>("markendaudio");
    public static final EventType<ErrorEvent> ERROR = new EventType<>("error");
    public static final EventType<ProgressEvent> PROGRESS = new EventType<>("progress");
    public static final EventType<DrmOfflineSessionEvent> DRMOFFLINESESSION = new EventType<>("drmofflinesession");
}
