/*
 * Holds the JSON field names textTracks and typedSource as private constants.
 */
package com.valsafen.android.internal.datasource2;

public final class JsonFieldNames {

    private static final String FIELD_TEXT_TRACKS = "textTracks";
    private static final String FIELD_TYPED_SOURCE = "typedSource";

}
