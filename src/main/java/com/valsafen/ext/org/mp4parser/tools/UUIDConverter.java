package com.valsafen.ext.org.mp4parser.tools;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Converts between UUIDs and their 16-byte big-endian form, as they stand in MP4 boxes.
 */
public final class UUIDConverter {
    private UUIDConverter() {
    }

    public static byte[] convert(UUID uuid) {
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }

    public static UUID convert(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
