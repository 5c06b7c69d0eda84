package com.valsafen.mediacodec.drm.widevine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The protection of a track as read from its init segment: the Widevine pssh boxes and key ids,
 * the default key id, the scheme's mode and the sample encryption pattern and IVs.
 */
public class DrmInfo {
    private final List<ByteBuffer> psshBoxesData = new ArrayList<>();
    private final List<UUID> keyIds = new ArrayList<>();
    private byte[] drmKeyId;
    private int drmMode;
    private int defaultIvSize;

    public int encrBlock;
    public int skipBlock;
    public int perSampleIvSize;
    public byte[] constIv;

    public void addPsshBoxesData(ByteBuffer boxBytes) {
        psshBoxesData.add(boxBytes);
    }

    public void addKeyIds(List<UUID> ids) {
        keyIds.addAll(ids);
    }

    public List<UUID> getKeyIds() {
        return keyIds;
    }

    public void setDrmKeyId(byte[] drmKeyId) {
        this.drmKeyId = drmKeyId;
    }

    public int getDrmMode() {
        return drmMode;
    }

    public void setDrmMode(int drmMode) {
        this.drmMode = drmMode;
    }

    public int getDefaultIvSize() {
        return defaultIvSize;
    }

    public void setDefaultIvSize(int defaultIvSize) {
        this.defaultIvSize = defaultIvSize;
    }
}
