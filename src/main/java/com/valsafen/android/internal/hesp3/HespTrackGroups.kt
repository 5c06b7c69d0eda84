/*
 * Builds the media3 track groups for a HespPresentation and keeps lookups between them. For each
 * video entry it adds a video group filtered by maxBitrate, then an optional CEA-608 caption
 * group, then a timecode group; audio groups follow after all video entries. Caption and timecode
 * groups are linked to their video group through two maps, and every built Format is mapped back
 * to the Quality it came from. All state is set once in init and only read afterwards.
 */
package com.valsafen.android.internal.hesp3

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.source.TrackGroupArray
import com.valsafen.android.internal.hesp.Quality

internal class HespTrackGroups(presentation: HespPresentation, maxBitrate: Double) {

    val trackGroups: TrackGroupArray

    private val embeddedCaptions: Map<TrackGroup, TrackGroup> /* video track group, caption track group */
    private val embeddedTimecodes: Map<TrackGroup, TrackGroup> /* video track group, timecode track group */
    /**
     * Holds every built Format, including video formats later dropped by the bitrate filter.
     * Lookups use Format equality, so two qualities that build equal Formats share one entry, and
     * the later one wins.
     */
    private val formatToQualityMap: MutableMap<Format, Quality> = mutableMapOf()

    init {
        val trackGroups = mutableListOf<TrackGroup>()
        val embeddedCaptions = mutableMapOf<TrackGroup, TrackGroup>()
        val embeddedTimecodes = mutableMapOf<TrackGroup, TrackGroup>()

        for ((i, hespVideo) in presentation.video.withIndex()) {
            val formatsAll = hespVideo.qualities.map { quality ->
                Format.Builder()
                    .setId(quality.id)
                    .setLabel(quality.id)
                    .setCodecs(quality.codecs)
                    .setSampleMimeType(MimeTypes.getMediaMimeType(quality.codecs))
                    .setPeakBitrate(quality.bandwidth)
                    .setFrameRate(quality.frameRate.value.toFloat() / quality.frameRate.scale)
                    .setHeight(quality.resolution.height)
                    .setWidth(quality.resolution.width)
                    .apply {
                        quality.averageBandwidth?.let { averageBandwidth ->
                            setAverageBitrate(averageBandwidth.toInt())
                        }
                    }
                    .build()
                    .also { formatToQualityMap[it] = quality }
            }

            // Keep only qualities within the bitrate limit; fall back to the lowest one if none fit
            val formats = formatsAll.filter { it.peakBitrate <= maxBitrate }.toMutableList()
            // For qualities of 800k, 2M and 5M, a maxBitrate of 1M keeps only 800k. A maxBitrate
            // of 500k fits none, so 800k is added as the lowest.
            if (formats.isEmpty()) {
                formatsAll.minByOrNull { it.peakBitrate }?.let { formats.add(it) }
            }
            // The video group is the key for its caption and timecode groups. The group's index in
            // trackGroups follows insertion order: video, then captions, then timecode.
            val trackGroup = TrackGroup("VID-$i", *formats.toTypedArray())
            trackGroups.add(trackGroup)

            if (hespVideo.captions != null) {
                // Caption format ids are the caption's position within this video, so they repeat
                // across videos; only the group id carries the video index.
                val formatsCaption = hespVideo.captions.mapIndexed { j, caption ->
                    Format.Builder()
                        .setId(j)
                        .setSampleMimeType(MimeTypes.APPLICATION_CEA608)
                        .setLanguage(caption.language)
                        .setLabel(caption.label)
                        .build()
                }
                val trackGroupCaption = TrackGroup("CC-vid-$i", *formatsCaption.toTypedArray())
                embeddedCaptions[trackGroup] = trackGroupCaption
                trackGroups.add(trackGroupCaption)
            }

            val formatTimecode = Format.Builder()
                .setId("timecode")
                .setLabel("timecode")
                .setSampleMimeType("application/timecode")
                .build()
            // Every video gets a timecode group with the same Format and an id carrying the video's index.
            val trackGroupTimecode = TrackGroup("timecode-vid-$i", formatTimecode)
            embeddedTimecodes[trackGroup] = trackGroupTimecode
            trackGroups.add(trackGroupTimecode)
        }

        for ((i, hespAudio) in presentation.audio.withIndex()) {
            val formats = hespAudio.qualities.map { quality ->
                Format.Builder()
                    .setId(quality.id)
                    .setLabel(hespAudio.label)
                    .setSampleMimeType(MimeTypes.getMediaMimeType(quality.codecs))
                    .setLanguage(hespAudio.language)
                    .setCodecs(quality.codecs)
                    .setSampleRate(quality.sampleRate)
                    .setPeakBitrate(quality.bandwidth)
                    .apply {
                        // The channel count is set only when the audio entry gives one. It applies
                        // to every quality of that entry.
                        hespAudio.channels?.let { channelCount ->
                            setChannelCount(channelCount.toInt())
                        }
                    }
                    .build().also { format -> formatToQualityMap[format] = quality }
            }

            trackGroups.add(TrackGroup("AUD-$i", *formats.toTypedArray()))
        }

        // The array keeps the list order, so group indices match the build order above.
        this.trackGroups = TrackGroupArray(*trackGroups.toTypedArray())
        this.embeddedCaptions = embeddedCaptions
        this.embeddedTimecodes = embeddedTimecodes
    }

    fun formatToQuality(format: Format): Quality? {
        return formatToQualityMap[format]
    }

    fun getEmbeddedCaptions(trackGroup: TrackGroup): TrackGroup? {
        return embeddedCaptions[trackGroup]
    }

    fun getEmbeddedTimecodes(trackGroup: TrackGroup): TrackGroup? {
        return embeddedTimecodes[trackGroup]
    }

    /**
     * Searches the caption links first and then the timecode links, scanning entries linearly. It
     * returns null when the group is not embedded.
     */
    fun getParentOfEmbeddedTrackGroup(trackGroup: TrackGroup): TrackGroup? {
        return embeddedCaptions.entries.find { it.value == trackGroup }?.key
                ?: embeddedTimecodes.entries.find { it.value == trackGroup }?.key
    }

    /**
     * True for caption and timecode groups only. Video and audio groups are never values in either
     * map.
     */
    fun isEmbeddedTrackGroup(trackGroup: TrackGroup): Boolean {
        return embeddedCaptions.values.contains(trackGroup)
                || embeddedTimecodes.values.contains(trackGroup)
    }

}
