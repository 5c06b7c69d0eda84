/*
 * Constants for recognising DASH thumbnail tile descriptors: two scheme id URIs and a pattern for
 * a dimension string.
 */
package com.valsafen.android.internal.adapter;

import kotlin.text.Regex;

public final class DashThumbnails {

    public static final String THUMBNAIL_TILE_SCHEME_ID_URI =
            "http://dashif.org/guidelines/thumbnail_tile";

    public static final String INVALIDLY_USED_SCHEME_ID_OF_DASH_IF_SAMPLE_STREAMS =
            "http://dashif.org/thumbnail_tile";

    /**
     * Matches only a whole string like "10x20", capturing 10 and 20 as groups 1 and 2. Signs,
     * spaces and decimals do not match.
     */
    private static final Regex THUMBNAIL_DIMENSION_REGEX = new Regex("^(\\d+)x(\\d+)$");

    public static final Regex getTHUMBNAIL_DIMENSION_REGEX() {
        return THUMBNAIL_DIMENSION_REGEX;
    }
}
