// Stand-in for the device's media decoders (H.264 video, AAC audio, the test media's formats): registered with
// Robolectric's MediaCodec and MediaCodecList shadows. A video decoder passes each sample through as its frame; an
// audio decoder turns each AAC frame into the 1024 samples of 16-bit PCM (silence) that it stands for.
package host.media;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import java.nio.ByteBuffer;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public final class Decoders {
    private Decoders() {}

    /** Registers the decoders; Robolectric clears them after each test. */
    public static void install() {
        add(MediaFormat.MIMETYPE_VIDEO_AVC, new MediaCodecInfo.CodecProfileLevel[] {
                level(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline),
                level(MediaCodecInfo.CodecProfileLevel.AVCProfileMain),
                level(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)},
            new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible},
            new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        int[] channels = {1};
        add(MediaFormat.MIMETYPE_AUDIO_AAC, new MediaCodecInfo.CodecProfileLevel[] {
                level(MediaCodecInfo.CodecProfileLevel.AACObjectLC)}, new int[0],
            new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, new ShadowMediaCodec.CodecConfig.Codec() {
                @Override public void process(ByteBuffer in, ByteBuffer out) {
                    in.position(in.limit());
                    out.put(new byte[1024 * 2 * channels[0]]);
                }
                @Override public void onConfigured(MediaFormat format, android.view.Surface surface,
                        android.media.MediaCrypto crypto, int flags) {
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels[0] = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                }
            }));
    }

    private static MediaCodecInfo.CodecProfileLevel level(int profile) {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = profile;
        level.level = profile == MediaCodecInfo.CodecProfileLevel.AACObjectLC ? 0 : MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        return level;
    }

    private static void add(String mime, MediaCodecInfo.CodecProfileLevel[] levels, int[] colors,
            ShadowMediaCodec.CodecConfig config) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in." + mime).setIsEncoder(false)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                .setIsEncoder(false).setProfileLevels(levels).setColorFormats(colors).build())
            .build());
        ShadowMediaCodec.addDecoder(mime, config);
    }
}
