/*
 * Lists the source integration kinds, each tied to a string id. The same id is the JSON name Gson
 * uses for the constant and the key that from() matches to find it.
 */
package com.valsafen.android.internal.source;

import com.google.gson.annotations.SerializedName;

public enum SourceIntegration {

    @SerializedName("none")
    NONE("none"),
    @SerializedName("mediatailor")
    MEDIATAILOR("mediatailor"),
    @SerializedName("theolive")
    THEOLIVE("theolive");

    private final String integrationId;

    SourceIntegration(String integrationId) {
        this.integrationId = integrationId;
    }

    /**
     * Does an exact, case-sensitive match. An unknown or null id returns null rather than NONE.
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
