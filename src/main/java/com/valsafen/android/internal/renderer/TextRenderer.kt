package com.valsafen.android.internal.renderer

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.text.TextOutput

class TextRenderer(output: TextOutput, outputLooper: Looper) : DelegatingRenderer(
    androidx.media3.exoplayer.text.TextRenderer(output, outputLooper, CueDecoderFactory)
) {

    override fun supportsFormat(format: Format): Int {
        // Samples whose sample MIME type is "application/x-media3-cues" are answered here as an
        // unsupported type; every other format is answered by the wrapped renderer.
        return when (format.sampleMimeType) {
            "application/x-media3-cues" -> RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE)
            else -> super.supportsFormat(format)
        }
    }

}
