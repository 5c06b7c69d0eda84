package com.valsafen.android.internal.renderer

import androidx.media3.exoplayer.text.SubtitleDecoderFactory

/**
 * Decoders of the text renderer: media3's own decoders for the subtitle formats that reach the
 * renderer undecoded.
 */
object CueDecoderFactory : SubtitleDecoderFactory by SubtitleDecoderFactory.DEFAULT
