/*
 * Turns the bytes of an init segment into one TrackInfo per track, keyed by track id. parseTracks
 * copies the buffer through readBoxes into an IsoFile and reads the movie timescale and duration
 * from mvhd and mehd. It stores that duration in the duration field, which getDuration returns.
 * Then, for each trak, it fills a TrackInfo from tkhd, mdhd and hdlr, takes codec fields from
 * readSampleEntry and applies the matching trex defaults. withStartCodes builds AVC codec data,
 * and toMicros converts every time value.
 */
package com.valsafen.android.internal.parser;

import com.valsafen.mediacodec.event.DrmRequestEventHelper;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieExtendsHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackExtendsBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.tools.Path;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the tracks of an init segment (moov): per track its codec and codec data from stsd, its
 * time scale and duration, and the fragment sample defaults from trex.
 */
public class TrackParser {
    public final DrmRequestEventHelper drmEventHelper;
    /**
     * Set by each parseTracks call that finds a moov; a call that returns null leaves it at its
     * earlier value, 0 before any parse.
     */
    public long duration;

    public TrackParser(DrmRequestEventHelper drmEventHelper) {
        this.drmEventHelper = drmEventHelper;
    }

    /**
     * The presentation duration in microseconds: mehd's fragment duration, else mvhd's.
     */
    public long getDuration() {
        return duration;
    }

    public static IsoFile readBoxes(ByteBuffer data) throws IOException {
        // The duplicate shares the bytes but has its own position, so copying leaves the caller's
        // buffer where it was; only the bytes from position to limit are parsed.
        ByteBuffer copy = data.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return new IsoFile(Channels.newChannel(new ByteArrayInputStream(bytes)));
    }

    /**
     * @return the tracks by id, or null when the data holds no moov box or cannot be read
     */
    public Map<Long, TrackInfo> parseTracks(ByteBuffer data) {
        MovieBox moov;
        try {
            // Both checked and runtime failures of the box reader end in null rather than reaching
            // the caller.
            moov = readBoxes(data).getMovieBox();
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (moov == null) {
            return null;
        }
        MovieHeaderBox mvhd = Path.getPath(moov, "mvhd");
        // Falls back to 1000 when mvhd is missing or its timescale is not positive, so track
        // durations from tkhd never divide by zero here.
        long movieTimescale = mvhd != null && mvhd.getTimescale() > 0 ? mvhd.getTimescale() : 1000;
        MovieExtendsHeaderBox mehd = Path.getPath(moov, "mvex/mehd");
        // A positive mehd fragment duration wins, else mvhd's duration, else 0; for example, mvhd
        // timescale 90000 and duration 900000 give 10,000,000 µs.
        long movieDuration = mehd != null && mehd.getFragmentDuration() > 0 ? mehd.getFragmentDuration()
                : mvhd != null ? mvhd.getDuration() : 0;
        duration = toMicros(movieDuration, movieTimescale);

        Map<Long, TrackInfo> tracks = new HashMap<>();
        for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
            TrackHeaderBox tkhd = Path.getPath(trak, "tkhd");
            MediaHeaderBox mdhd = Path.getPath(trak, "mdia/mdhd");
            HandlerBox hdlr = Path.getPath(trak, "mdia/hdlr");
            SampleDescriptionBox stsd = Path.getPath(trak, "mdia/minf/stbl/stsd");
            // A trak lacking tkhd, mdhd or stsd is left out of the map; a missing hdlr only leaves
            // handlerType null.
            if (tkhd == null || mdhd == null || stsd == null) {
                continue;
            }
            TrackInfo track = new TrackInfo();
            track.trackId = tkhd.getTrackId();
            track.handlerType = hdlr != null ? hdlr.getHandlerType() : null;
            track.timescale = mdhd.getTimescale();
            // Track duration uses the media timescale, while alternateDuration uses the movie
            // timescale; for example, mdhd 96000 at 48000 gives 2,000,000 µs.
            track.duration = toMicros(mdhd.getDuration(), mdhd.getTimescale());
            track.alternateDuration = toMicros(tkhd.getDuration(), movieTimescale);
            readSampleEntry(track, stsd.getSampleEntry());
            // The recursive search finds trex inside mvex. With several matching entries the last
            // one wins, and with none the TrackInfo keeps its defaults.
            for (TrackExtendsBox trex : moov.getBoxes(TrackExtendsBox.class, true)) {
                if (trex.getTrackId() == track.trackId) {
                    track.defaultSampleDuration = trex.getDefaultSampleDuration();
                    track.defaultSampleSize = trex.getDefaultSampleSize();
                    // The flag is true only when flags are present and mark a difference sample.
                    track.defaultSampleNonSync = trex.getDefaultSampleFlags() != null
                            && trex.getDefaultSampleFlags().isSampleIsDifferenceSample();
                }
            }
            // When two traks carry the same id, the later one replaces the earlier.
            tracks.put(track.trackId, track);
        }
        return tracks;
    }

    /**
     * A null entry leaves the track untouched; an entry that is neither visual nor audio sets only
     * sampleEntryType.
     */
    public static void readSampleEntry(TrackInfo track, SampleEntry entry) {
        if (entry == null) {
            return;
        }
        track.sampleEntryType = entry.getType();
        if (entry instanceof VisualSampleEntry) {
            VisualSampleEntry visual = (VisualSampleEntry) entry;
            track.width = visual.getWidth();
            track.height = visual.getHeight();
            // With avcC present, codecData gets two buffers, SPS first and then PPS.
            AvcConfigurationBox avcC = Path.getPath((Box) visual, "avcC");
            if (avcC != null) {
                track.codecData.add(withStartCodes(avcC.getSequenceParameterSets()));
                track.codecData.add(withStartCodes(avcC.getPictureParameterSets()));
            }
        } else if (entry instanceof AudioSampleEntry) {
            AudioSampleEntry audio = (AudioSampleEntry) entry;
            track.channelCount = audio.getChannelCount();
            track.sampleRate = (int) audio.getSampleRate();
            ESDescriptorBox esds = Path.getPath((Box) audio, "esds");
            DecoderConfigDescriptor config = esds != null && esds.getEsDescriptor() != null
                    ? esds.getEsDescriptor().getDecoderConfigDescriptor() : null;
            if (config != null && config.getAudioSpecificInfo() != null) {
                // wrap does not copy, so the buffer reads the descriptor's config array directly.
                track.codecData.add(ByteBuffer.wrap(config.getAudioSpecificInfo().getConfigBytes()));
            }
        }
    }

    /**
     * Joins parameter sets, each behind a 00 00 00 01 start code, as decoders take codec data.
     */
    public static ByteBuffer withStartCodes(List<ByteBuffer> units) {
        // Summing first makes the buffer exact; for example, sets of 10 and 4 bytes need 4+10+4+4
        // = 22 bytes. An empty list gives an empty buffer.
        int size = 0;
        for (ByteBuffer unit : units) {
            size += 4 + unit.remaining();
        }
        ByteBuffer joined = ByteBuffer.allocate(size);
        for (ByteBuffer unit : units) {
            // Reading from a duplicate keeps each source unit's position unchanged.
            joined.put(new byte[]{0, 0, 0, 1}).put(unit.duplicate());
        }
        // After the flip the result reads from 0 up to the bytes written.
        joined.flip();
        return joined;
    }

    public static long toMicros(long time, long timescale) {
        // A timescale of zero or less gives 0; for example, 90000 ticks at 90000 give 1,000,000
        // µs.
        return timescale > 0 ? time * 1_000_000L / timescale : 0L;
    }
}
