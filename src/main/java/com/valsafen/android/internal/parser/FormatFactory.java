/*
 * Picks the MediaFormat by the track's sample entry type: avc1, avc3 and encv become AVC video and
 * hvc1 and hev1 HEVC video, both sized by width and height, while mp4a and enca become AAC audio
 * from sample rate and channel count. Codec data is then added as csd-0, csd-1 and so on, in list
 * order.
 */
package com.valsafen.android.internal.parser;

import android.media.MediaFormat;

/**
 * Makes the decoder format of a track from its sample entry; null for a codec it does not know.
 */
public class FormatFactory {
    public static MediaFormat createFormat(TrackInfo track) {
        String type = track.sampleEntryType;
        MediaFormat format;
        if ("avc1".equals(type) || "avc3".equals(type) || "encv".equals(type)) {
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, track.width, track.height);
        } else if ("hvc1".equals(type) || "hev1".equals(type)) {
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, track.width, track.height);
        } else if ("mp4a".equals(type) || "enca".equals(type)) {
            format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, track.sampleRate, track.channelCount);
        } else {
            return null;
        }
        for (int i = 0; i < track.codecData.size(); i++) {
            format.setByteBuffer("csd-" + i, track.codecData.get(i));
        }
        // Unknown duration is 0, so the key is left unset then.
        if (track.duration > 0) {
            format.setLong(MediaFormat.KEY_DURATION, track.duration);
        }
        return format;
    }
}
