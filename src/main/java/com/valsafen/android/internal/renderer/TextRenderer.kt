package com.valsafen.android.internal.renderer

import android.os.Looper
import androidx.media3.common.Format
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.text.TextOutput
import s0.h_2

class TextRenderer(output: TextOutput, outputLooper: Looper) : DelegatingRenderer(
    h_2(output, outputLooper, CueDecoderFactory)
) {

    override fun supportsFormat(format: Format): Int {
        // Samples whose format.o is "application/x-media3-cues" are claimed here with
        // RendererCapabilities.i(1); every other format is answered by the wrapped renderer.
        return when (format.o) {
            "application/x-media3-cues" -> RendererCapabilities.i(1)
            else -> super.supportsFormat(format)
        }
    }

}
