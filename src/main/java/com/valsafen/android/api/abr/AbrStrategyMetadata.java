package com.valsafen.android.api.abr;

/**
 * Extra settings of an adaptive bitrate strategy: the bitrate to start with.
 */
public final class AbrStrategyMetadata {
    private final Long bitrate;

    private AbrStrategyMetadata(Long bitrate) {
        this.bitrate = bitrate;
    }

    public Long getBitrate() {
        return bitrate;
    }

    public static final class Builder {
        private Long bitrate;

        public Builder setBitrate(long bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public AbrStrategyMetadata build() {
            return new AbrStrategyMetadata(bitrate);
        }
    }
}
