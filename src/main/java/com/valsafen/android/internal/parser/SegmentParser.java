/*
 * Cuts fragmented MP4 media data into MediaSample objects for the tracks given at construction.
 * parse walks the top-level box headers and pairs each moof, read by readFragment, with the next
 * mdat in readSamples, which resolves each sample's duration, size and flags from the run, the
 * fragment header or the track defaults. nextDecodeTimes carries state across calls, so the
 * segments of one stream must go through the same instance in order.
 */
package com.valsafen.android.internal.parser;

import com.valsafen.android.internal.sample.MediaSample;
import com.valsafen.mediacodec.event.DrmRequestEventHelper;

import org.mp4parser.boxes.iso14496.part12.MovieFragmentBox;
import org.mp4parser.boxes.iso14496.part12.SampleFlags;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentBaseMediaDecodeTimeBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackRunBox;
import org.mp4parser.tools.Path;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cuts the media segments (moof + mdat) of the tracks read from an init segment into samples, in
 * microseconds, and feeds them to the listener in decode order.
 */
public class SegmentParser {

    public interface ParserListener {
        boolean feedSample(MediaSample sample);
    }

    public final Map<Long, TrackInfo> tracks;
    public final String mimeType;
    public final ParserListener listener;
    public final DrmRequestEventHelper drmEventHelper;
    /** Decode time, in the track's time scale, after the last sample parsed, per track. */
    public final Map<Long, Long> nextDecodeTimes = new HashMap<>();

    public SegmentParser(Map<Long, TrackInfo> tracks, String mimeType, ParserListener listener,
                         DrmRequestEventHelper drmEventHelper) {
        this.tracks = tracks;
        this.mimeType = mimeType;
        this.listener = listener;
        this.drmEventHelper = drmEventHelper;
    }

    /**
     * @param data     one or more top-level boxes; each moof is read with the mdat after it
     * @param offsetUs added to every sample time
     */
    public void parse(ByteBuffer data, long offsetUs) {
        // Reading a duplicate by absolute index leaves the caller's position and limit alone;
        // buf's position still marks where the data starts, for readSamples.
        ByteBuffer buf = data.duplicate();
        int end = buf.limit();
        int pos = buf.position();
        int moofStart = -1;
        MovieFragmentBox moof = null;
        while (pos + 8 <= end) {
            long size = buf.getInt(pos) & 0xFFFFFFFFL;
            String type = new String(new char[]{(char) buf.get(pos + 4), (char) buf.get(pos + 5), (char) buf.get(pos + 6), (char) buf.get(pos + 7)});
            int header = 8;
            // Size 1 means a 64-bit size follows the type, so the header is 16 bytes.
            if (size == 1) {
                size = buf.getLong(pos + 8);
                header = 16;
            } else if (size == 0) {
                // Size 0 runs the box to the end of the data.
                size = end - pos;
            }
            // A box cut off at the end throws too, so parse needs whole boxes, unlike
            // StateChecker.scan.
            if (size < header || pos + size > end) {
                throw new IllegalArgumentException("Box " + type + " of size " + size + " exceeds the data");
            }
            if ("moof".equals(type)) {
                moofStart = pos;
                moof = readFragment((ByteBuffer) buf.duplicate().position(pos).limit((int) (pos + size)));
            } else if ("mdat".equals(type) && moof != null) {
                readSamples(moof, buf, moofStart, pos + header, offsetUs);
                moof = null;
            }
            pos += (int) size;
        }
    }

    public static MovieFragmentBox readFragment(ByteBuffer box) {
        try {
            List<MovieFragmentBox> boxes = TrackParser.readBoxes(box).getBoxes(MovieFragmentBox.class);
            // The first MovieFragmentBox found, or null, which makes parse skip the following
            // mdat.
            return boxes.isEmpty() ? null : boxes.get(0);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final void readSamples(MovieFragmentBox moof, ByteBuffer buf, int moofStart, int mdatStart, long offsetUs) {
        int dataPos = mdatStart;
        for (TrackFragmentBox traf : moof.getBoxes(TrackFragmentBox.class)) {
            TrackFragmentHeaderBox tfhd = Path.getPath(traf, "tfhd");
            TrackInfo track = tfhd != null ? tracks.get(tfhd.getTrackId()) : null;
            if (track == null) {
                continue;
            }
            TrackFragmentBaseMediaDecodeTimeBox tfdt = Path.getPath(traf, "tfdt");
            Long next = nextDecodeTimes.get(track.trackId);
            // Decode time is the tfdt value, else where this track's last fragment ended, else 0.
            // Example: tfdt 9000 and three samples of duration 3000 give 9000, 12000 and 15000,
            // and 18000 is stored.
            long dts = tfdt != null ? tfdt.getBaseMediaDecodeTime() : next != null ? next : 0L;
            // An explicit base offset counts from buf's position, which parse leaves at the start
            // of its data; otherwise offsets count from the moof's first byte.
            long dataBase = tfhd.hasBaseDataOffset() ? buf.position() + tfhd.getBaseDataOffset() : moofStart;
            for (TrackRunBox trun : traf.getBoxes(TrackRunBox.class)) {
                if (trun.isDataOffsetPresent()) {
                    // Without a data offset, the run starts right after the previous run's
                    // samples, or at the mdat payload for the first run.
                    dataPos = (int) (dataBase + trun.getDataOffset());
                }
                int index = 0;
                for (TrackRunBox.Entry entry : trun.getEntries()) {
                    // Duration and size fall back from the run entry to the tfhd default to the
                    // track default.
                    long duration = trun.isSampleDurationPresent() ? entry.getSampleDuration()
                            : tfhd.hasDefaultSampleDuration() ? tfhd.getDefaultSampleDuration() : track.defaultSampleDuration;
                    int size = (int) (trun.isSampleSizePresent() ? entry.getSampleSize()
                            : tfhd.hasDefaultSampleSize() ? tfhd.getDefaultSampleSize() : track.defaultSampleSize);
                    // First-sample flags apply only to entry 0 of each run; with no flags at all,
                    // sync comes from the track default.
                    SampleFlags flags = trun.isSampleFlagsPresent() ? entry.getSampleFlags()
                            : index == 0 && trun.isFirstSampleFlagsPresent() ? trun.getFirstSampleFlags()
                            : tfhd.hasDefaultSampleFlags() ? tfhd.getDefaultSampleFlags() : null;
                    long compositionOffset = trun.isSampleCompositionTimeOffsetPresent() ? entry.getSampleCompositionTimeOffset() : 0L;

                    byte[] bytes = new byte[size];
                    ((ByteBuffer) buf.duplicate().position(dataPos)).get(bytes);
                    MediaSample sample = new MediaSample(
                            offsetUs + TrackParser.toMicros(dts, track.timescale),
                            ByteBuffer.wrap(bytes),
                            offsetUs + TrackParser.toMicros(dts + compositionOffset, track.timescale),
                            TrackParser.toMicros(duration, track.timescale));
                    sample.sync = flags != null ? !flags.isSampleIsDifferenceSample() : !track.defaultSampleNonSync;
                    listener.feedSample(sample);

                    dts += duration;
                    dataPos += size;
                    index++;
                }
            }
            // Stored after all runs, so the next fragment without a tfdt continues from here.
            nextDecodeTimes.put(track.trackId, dts);
        }
    }
}
