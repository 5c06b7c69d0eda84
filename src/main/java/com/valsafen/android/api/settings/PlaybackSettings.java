package com.valsafen.android.api.settings;

/**
 * Playback settings shared by all players.
 */
public interface PlaybackSettings {
    /** The name of the decoder the device would use for the given type and format, or null. */
    String getDecoderName(DecoderType decoderType, String mimeType, boolean secure);
}
