/*
 * Maps an integer error code to an ErrorCode. Exact codes are checked before the thousand-wide
 * band that contains them, and anything unmatched falls back to MEDIA_DECODE_ERROR.
 */
package com.valsafen.android.internal.datasource2;

import com.valsafen.android.api.error.ErrorCode;

public final class ErrorCodeMapper {

    public static final ErrorCode mapErrorCode(int code) {

        // The order matters because the exact code must win over its band: 2002 gives
        // NETWORK_TIMEOUT, while 2001 reaches the 2000–2999 test and gives NETWORK_ERROR.
        if (code == 2002) {
            return ErrorCode.NETWORK_TIMEOUT;
        } else if (code == 3002) {
            return ErrorCode.MANIFEST_PARSE_ERROR;
        } else if (2000 <= code && code < 3000) {
            return ErrorCode.NETWORK_ERROR;
        } else if (code == 3004) {
            return ErrorCode.SOURCE_NOT_SUPPORTED;
        } else if (code == 3003) {
            return ErrorCode.MEDIA_NOT_SUPPORTED;
        } else if (3000 <= code && code < 4000) {
            return ErrorCode.MEDIA_DECODE_ERROR;
        } else if (4000 <= code && code < 5000) {
            return ErrorCode.MEDIA_DECODE_ERROR;
        } else if (5000 <= code && code < 6000) {
            return ErrorCode.MEDIA_DECODE_ERROR;
        } else if (code == 6001) {
            return ErrorCode.CONTENT_PROTECTION_NOT_SUPPORTED;
        } else if (code == 6003) {
            return ErrorCode.CONTENT_PROTECTION_CONFIGURATION_MISSING;
        } else if (code == 6004) {
            return ErrorCode.CONTENT_PROTECTION_LICENSE_ERROR;
        } else if (code == 6005) {
            return ErrorCode.CONTENT_PROTECTION_OUTPUT_RESTRICTED;
        } else if (code == 6006) {
            return ErrorCode.CONTENT_PROTECTION_INTERNAL_ERROR;
        } else if (code == 6008) {
            return ErrorCode.CONTENT_PROTECTION_KEY_EXPIRED;
        } else if (6000 <= code && code < 7000) {
            return ErrorCode.CONTENT_PROTECTION_ERROR;
        } else {
            // Codes below 2000, negatives and anything from 7000 up end here.
            return ErrorCode.MEDIA_DECODE_ERROR;
        }
    }
}
