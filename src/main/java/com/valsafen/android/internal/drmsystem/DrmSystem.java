/*
 * Enumerates the supported DRM systems. Each constant carries a provider, a version and a type
 * string, fixed at construction and read back through the getters. The two Playready constants
 * share provider and type and differ only in version.
 */
package com.valsafen.android.internal.drmsystem;

import kotlin.enums.EnumEntries;

public enum DrmSystem {
    Widevine(
        "Google",
        "1.4.8.86",
        "Widevine"
    ),
    PlayreadyV2(
        "Microsoft",
        "2.9",
        "Playready"
    ),
    PlayreadyV3(
        "Microsoft",
        "3",
        "Playready"
    );

    /**
     * Built once from values(), so getEntries returns the same list every time, in declaration
     * order.
     */
    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final String DRMProvider;
    private final String DRMVersion;
    private final String DRMType;

    DrmSystem(final String DRMProvider, final String DRMVersion, final String DRMType) {
        this.DRMProvider = DRMProvider;
        this.DRMVersion = DRMVersion;
        this.DRMType = DRMType;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getDRMProvider() {
        return DRMProvider;
    }

    public final String getDRMType() {
        return DRMType;
    }

    public final String getDRMVersion() {
        return DRMVersion;
    }
}
