/*
 * Holds a private string constant that serves as a logging tag.
 */
package com.valsafen.android.internal.datasource3;

public final class MediaDataSourceLogTag {

    @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
    private static final String TAG = "THEO_MediaDataSource";

}
