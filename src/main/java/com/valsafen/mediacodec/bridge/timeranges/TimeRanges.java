package com.valsafen.mediacodec.bridge.timeranges;

import java.util.List;

/**
 * A live view of a list of time ranges, read by index as the core reads them.
 */
public final class TimeRanges implements com.valsafen.android.core.player.TimeRanges {
    private final List<TimeRange> ranges;

    public TimeRanges(List<TimeRange> ranges) {
        this.ranges = ranges;
    }

    @Override
    public int getLength() {
        return ranges.size();
    }

    @Override
    public double getStart(int index) {
        return ranges.get(index).start;
    }

    @Override
    public double getEnd(int index) {
        return ranges.get(index).end;
    }
}
