package com.valsafen.android.internal.drm;

import com.valsafen.android.internal.drm4.WidevinePsshHeader;
import org.mp4parser.Box;
import org.mp4parser.PropertyBoxParserImpl;
import org.mp4parser.boxes.iso14496.part12.SchemeTypeBox;
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox;
import org.mp4parser.boxes.iso23001.part7.TrackEncryptionBox;
import org.mp4parser.tools.UUIDConverter;
import com.valsafen.mediacodec.drm.widevine.DrmInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Builds DrmInfo from pssh, schm and tenc boxes; only Widevine pssh boxes contribute pssh data and
 * key ids.
 */
public class DrmParser {

    public static final String TAG = "DrmParser";
    public static final UUID WIDEVINE_UUID = UUIDConverter.convert(ProtectionSystemSpecificHeaderBox.WIDEVINE);
    /**
     * Offsets in a tenc box (size, type, version and flags, then one reserved byte): the crypt and
     * skip byte blocks share one byte (reserved, so 0, in version 0), then isProtected, the IV
     * size, the 16-byte KID, and for a protected track with IV size 0 the constant IV's size and
     * bytes. The library reads only up to the KID.
     */
    public static final int TENC_BLOCKS = 13;
    public static final int TENC_PROTECTED = 14;
    public static final int TENC_IV_SIZE = 15;
    public static final int TENC_CONSTANT_IV = 32;

    /**
     * The box as stored: its original bytes while it is unparsed, else written from its fields.
     */
    public static ByteBuffer getBoxBytes(Box box) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box.getBox(Channels.newChannel(out));
        return ByteBuffer.wrap(out.toByteArray());
    }

    /**
     * @return the constant IV of a tenc box, or null when its samples carry their own IVs
     */
    public static byte[] getConstantIv(ByteBuffer tenc) {
        if (tenc.get(TENC_PROTECTED) != 1 || tenc.get(TENC_IV_SIZE) != 0 || tenc.limit() <= TENC_CONSTANT_IV) {
            return null;
        }
        byte[] iv = new byte[tenc.get(TENC_CONSTANT_IV) & 0xFF];
        ((ByteBuffer) tenc.duplicate().position(TENC_CONSTANT_IV + 1)).get(iv);
        return iv;
    }

    @SuppressWarnings("ConstantConditions")
    public static DrmInfo parseDrmInfo(List<ProtectionSystemSpecificHeaderBox> pssh,
                                       List<SchemeTypeBox> schm, List<TrackEncryptionBox> tenc) {

        DrmInfo drmInfo = new DrmInfo();
        // Each step fills drmInfo in turn, so an exception leaves later fields such as the DRM
        // mode and the default IV size unset.
        try {
            for (ProtectionSystemSpecificHeaderBox psshBox : pssh) {
                ByteBuffer boxBytes = getBoxBytes(psshBox);
                // Parsing reads through the backing array, so boxBytes keeps its position when it
                // is stored below.
                ProtectionSystemSpecificHeaderBox parsedPsshBox = parsePsshBuffer(boxBytes);
                byte[] systemId = parsedPsshBox.getSystemId();
                // Boxes from other DRM systems are skipped entirely.
                if (systemId != null && Arrays.equals(systemId, ProtectionSystemSpecificHeaderBox.WIDEVINE)) {
                    drmInfo.addPsshBoxesData(boxBytes);
                    drmInfo.addKeyIds(getKeyIds(parsedPsshBox));
                }
            }

            int drmMode = getDrmMode(schm);

            // Without a tenc box, the key id comes from the first Widevine pssh key id. The value
            // -1 matches what getDefaultIvSize returns for an empty list.
            if (tenc.isEmpty()) {
                if (!drmInfo.getKeyIds().isEmpty()) {
                    drmInfo.setDrmKeyId(UUIDConverter.convert((UUID) drmInfo.getKeyIds().get(0)));
                }
                drmInfo.encrBlock = 0;
                drmInfo.skipBlock = 0;
                drmInfo.perSampleIvSize = -1;
                drmInfo.constIv = null;
            } else {
                // Only the first tenc box is read.
                TrackEncryptionBox trackEncryptionBox = tenc.get(0);
                ByteBuffer tencBytes = getBoxBytes(trackEncryptionBox);
                trackEncryptionBox.parseDetails();

                byte[] default_KID_Array = UUIDConverter.convert(trackEncryptionBox.getDefault_KID());
                // An empty default KID falls back to the first pssh key id; if there is none, the
                // empty array is kept.
                if (default_KID_Array.length == 0 && !drmInfo.getKeyIds().isEmpty()) {
                    default_KID_Array = UUIDConverter.convert((UUID) drmInfo.getKeyIds().get(0));
                }
                drmInfo.setDrmKeyId(default_KID_Array);

                drmInfo.encrBlock = tencBytes.get(TENC_BLOCKS) >> 4 & 0xF;
                drmInfo.skipBlock = tencBytes.get(TENC_BLOCKS) & 0xF;
                drmInfo.perSampleIvSize = trackEncryptionBox.getDefaultIvSize();
                drmInfo.constIv = getConstantIv(tencBytes);
            }
            drmInfo.setDrmMode(drmMode);
            drmInfo.setDefaultIvSize(getDefaultIvSize(tenc));
        } catch (Exception e) {
            // parsing errors leave the info filled as far as it got
        }

        return drmInfo;
    }

    /**
     * An empty list gives mode 1; only the first schm box is read.
     */
    public static int getDrmMode(List<SchemeTypeBox> schemeTypeBoxes) {
        if (schemeTypeBoxes.isEmpty()) {
            return 1;
        }
        SchemeTypeBox schemeTypeBox = schemeTypeBoxes.get(0);
        schemeTypeBox.parseDetails();
        String schemeType = schemeTypeBox.getSchemeType();
        // CBC based schemes use mode 2, all others mode 1
        switch (schemeType) {
            case "cbc1":
            case "cbcs":
                return 2;
            default:
                return 1;
        }
    }

    public static List<UUID> parseKeyIds(byte[] psshData) {
        ArrayList<UUID> uuids = new ArrayList<>();
        try {
            WidevinePsshHeader psshAtomUtil = WidevinePsshHeader.Companion.decodeFromByteArray(psshData);
            for (Object keyId : Collections.unmodifiableList(psshAtomUtil.getKeyIds())) {
                uuids.add(UUIDConverter.convert((byte[]) keyId));
            }
        } catch (Exception e) {
            // key ids parsed before the error are returned
        }
        return uuids;
    }

    @SuppressWarnings("ConstantConditions")
    public static int getDefaultIvSize(List<TrackEncryptionBox> tracks) {
        int result = -1;

        if (tracks.isEmpty()) {
            return result;
        }

        TrackEncryptionBox track = tracks.get(0);
        // Parse only if needed, since parseDrmInfo parses the same first box before it calls this.
        if (!track.isParsed()) {
            track.parseDetails();
        }
        result = track.getDefaultIvSize();

        return result;
    }

    public static List<UUID> getKeyIds(ProtectionSystemSpecificHeaderBox handler) {
        // Version 0 boxes carry no key ids in the header, so the ids are read from the box
        // content.
        if (handler.getVersion() > 0) {
            return handler.getKeyIds();
        }

        return parseKeyIds(handler.getContent());
    }

    public static ProtectionSystemSpecificHeaderBox parsePsshBox(byte[] psshBox) throws Exception {
        return parsePsshBuffer(ByteBuffer.wrap(psshBox));
    }

    /**
     * Parse pssh box buffer and populate underlying boxes data.
     *
     * @param psshBuffer bytebuffer containing the pssh box
     * @return the parsed box, or null
     */
    @SuppressWarnings("ConstantConditions")
    public static ProtectionSystemSpecificHeaderBox parsePsshBuffer(ByteBuffer psshBuffer) throws Exception {
        // array() throws for a buffer without an accessible backing array, such as a direct or
        // read-only one.
        byte[] psshData = psshBuffer.array();
        int offset = psshBuffer.arrayOffset() + psshBuffer.position();
        int limit = psshBuffer.limit();
        PropertyBoxParserImpl propertyBoxParser = new PropertyBoxParserImpl();
        ReadableByteChannel byteChannel = Channels.newChannel(new ByteArrayInputStream(psshData, offset, limit));
        // A box of another type fails this cast with ClassCastException.
        ProtectionSystemSpecificHeaderBox box = (ProtectionSystemSpecificHeaderBox) propertyBoxParser.parseBox(byteChannel, null);
        if (box != null) {
            box.parseDetails();
        }
        return box;
    }
}
