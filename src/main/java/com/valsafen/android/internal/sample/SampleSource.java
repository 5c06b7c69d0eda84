/*
 * Pull side of a track's samples with seek, cleanup and buffered time ranges; the constants are
 * result codes shared with append and push calls.
 */
package com.valsafen.android.internal.sample;

import java.util.List;

public interface SampleSource {

    int RESULT_OK = 0;
    int RESULT_RETRY = 1;
    int RESULT_DISCONTINUITY = 2;
    int RESULT_SKIP = 3;
    int RESULT_FLUSH = 4;
    int RESULT_NO_BUFFER = 5;

    MediaSample takeSample();
    long seek(long time);
    void clean();
    void destroy();
    List<Long> getTimeRanges();
}
