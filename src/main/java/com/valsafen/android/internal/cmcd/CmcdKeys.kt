package com.valsafen.android.internal.cmcd

/**
 * CMCD keys (CTA-5004, with the version 2 state keys) and the player's own theo- keys.
 */
enum class CmcdKey(val key: String) {
    ENCODED_BITRATE("br"),
    BUFFER_LENGTH("bl"),
    OBJECT_TYPE("ot"),
    TOP_BITRATE("tb"),
    LOWEST_BITRATE("lb"),
    MEASURED_THROUGHPUT("mtp"),
    STARTUP("su"),
    STREAMING_FORMAT("sf"),
    SESSION_ID("sid"),
    STREAM_TYPE("st"),
    VERSION("v"),
    LATENCY("ltc"),
    TARGET_BUFFER_LENGTH("tbl"),
    STATE_TYPE("sta"),
    THEO_EXTERNAL_ID("theo-eid"),
    THEO_CHANNEL_NAME("theo-cn"),
    THEO_VERSION("theo-v"),
    THEO_PLATFORM("theo-p"),
    THEO_USER_ID("theo-uid"),
    THEO_SEQUENCE_NUMBER("theo-sn"),
    THEO_CLIENT_WIDTH("theo-cw"),
    THEO_CLIENT_HEIGHT("theo-ch"),
    THEO_MUTED("theo-m"),
    THEO_VOLUME("theo-vol")
}

/**
 * The CMCD request headers the keys travel in.
 */
enum class CmcdHeaderKey(val key: String) {
    REQUEST("CMCD-Request"),
    OBJECT("CMCD-Object"),
    STATUS("CMCD-Status"),
    SESSION("CMCD-Session"),
    STATES("CMCD-States")
}

/**
 * CMCD object types.
 */
enum class CmcdObjectType(val value: String) {
    MANIFEST("m"),
    AUDIO_ONLY("a"),
    VIDEO_ONLY("v"),
    OTHER("o")
}

/**
 * CMCD streaming formats; HESP has no CMCD letter and is sent by name.
 */
enum class CmcdStreamingFormat(val value: String) {
    HLS("h"),
    HESP("hesp")
}

/**
 * CMCD (version 2) player states.
 */
enum class CmcdStateType(val value: String) {
    STARTING("s"),
    PLAYING("p"),
    SEEKING("k"),
    REBUFFERING("r"),
    PAUSED("a"),
    ENDED("e"),
    QUIT("q")
}

/**
 * CMCD stream types.
 */
enum class CmcdStreamType(val value: String) {
    VOD("v"),
    LIVE("l")
}
