package com.valsafen.android.api.source.drm;

/**
 * A ClearKey key: its id and value, as base64url strings.
 */
public final class ClearkeyDecryptionKey {
    private final String id;
    private final String value;

    public ClearkeyDecryptionKey(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
