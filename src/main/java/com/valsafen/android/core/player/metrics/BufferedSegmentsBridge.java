package com.valsafen.android.core.player.metrics;

import com.valsafen.android.api.metrics.BufferedSegments;

/**
 * The segments the core holds in its buffer.
 */
public interface BufferedSegmentsBridge extends BufferedSegments {
}
