package com.valsafen.android.api.abr;

/**
 * Extra settings of an adaptive bitrate strategy: the bitrate to start with.
 */
public final class AbrStrategyMetadata {
    private final Integer bitrate;

    private AbrStrategyMetadata(Integer bitrate) {
        this.bitrate = bitrate;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    public static final class Builder {
        private Integer bitrate;

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public AbrStrategyMetadata build() {
            return new AbrStrategyMetadata(bitrate);
        }
    }
}
