/*
 * Instances are immutable and can only be made through the nested Builder, since the constructor
 * is private. Each build() call creates a new instance from the builder's current fields.
 */
package com.valsafen.android.api.abr;

/**
 * The adaptive bitrate strategy: its type and metadata. Without a type, it is BANDWIDTH.
 */
public final class AbrStrategyConfiguration {
    private final AbrStrategyType type;
    private final AbrStrategyMetadata metadata;

    private AbrStrategyConfiguration(AbrStrategyType type, AbrStrategyMetadata metadata) {
        this.type = type;
        this.metadata = metadata;
    }

    public AbrStrategyType getType() {
        return type;
    }

    public AbrStrategyMetadata getMetadata() {
        return metadata;
    }

    public static final class Builder {
        private AbrStrategyType type = AbrStrategyType.BANDWIDTH;
        /**
         * The metadata stays null unless it is set.
         */
        private AbrStrategyMetadata metadata;

        public Builder setType(AbrStrategyType type) {
            // Passing null here overrides the BANDWIDTH default, so getType() then returns null.
            this.type = type;
            return this;
        }

        public Builder setMetadata(AbrStrategyMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public AbrStrategyConfiguration build() {
            return new AbrStrategyConfiguration(type, metadata);
        }
    }
}
