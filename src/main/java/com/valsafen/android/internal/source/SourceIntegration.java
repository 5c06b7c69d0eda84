package com.valsafen.android.internal.source;

import b7.c_2;

public enum SourceIntegration {

    @c_2("none")
    NONE("none"),
    @c_2("mediatailor")
    MEDIATAILOR("mediatailor"),
    @c_2("theolive")
    THEOLIVE("theolive");

    private final String integrationId;

    SourceIntegration(String integrationId) {
        this.integrationId = integrationId;
    }

    /**
     * Returns null when no constant matches, including for a null id; the match is exact and
     * case-sensitive.
     */
    public static SourceIntegration from(String integrationId) {
        for (SourceIntegration sourceIntegration : SourceIntegration.values()) {
            if (sourceIntegration.integrationId.equals(integrationId)) {
                return sourceIntegration;
            }
        }
        return null;
    }

}
