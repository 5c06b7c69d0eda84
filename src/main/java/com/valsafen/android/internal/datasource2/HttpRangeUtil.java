/*
 * Builds an HTTP Range header value from a start offset and a byte count, where -1 means the count
 * is unknown.
 */
package com.valsafen.android.internal.datasource2;

public final class HttpRangeUtil {

    private static final long MAX_SAFE_INTEGER = (1L << 53) - 1;
    private static final int HTTP_BUFFER_SIZE = 128 * 1024;

    public static String buildRangeHeader(long position, long length) {
        // Null means no header is needed, because the whole resource is wanted from byte 0.
        if (position == 0 && length == -1) {
            return null;
        } else {
            StringBuilder rangeValue = new StringBuilder();
            rangeValue.append("bytes=").append(position).append("-");
            // an unknown length gives an open-ended range
            if (length == -1) {
                rangeValue.append(MAX_SAFE_INTEGER);
            } else {
                // The end is inclusive, so position 100 with length 50 gives bytes=100-149.
                rangeValue.append(position + length - 1L);
            }

            return rangeValue.toString();
        }
    }
}
