/*
 * Overrides the default metadata and text renderer lists. Metadata gets a
 * ThumbnailMetadataRenderer followed by a MetadataRenderer, and text gets a single TextRenderer,
 * all posting to the output and looper that the player passes in. Neither override calls super, so
 * the default renderers for those track types are not added.
 */
package com.valsafen.android.internal.renderer

import android.content.Context
import android.os.Looper
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.metadata.MetadataOutput
import androidx.media3.exoplayer.text.TextOutput
import com.valsafen.android.internal.metadata2.CueMetadataDecoder.CueMetadataDecoderFactory
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Extends DefaultRenderersFactory with custom metadata and text renderers.
 *
 * @param context A [Context].
 */
@OptIn(UnstableApi::class)
internal class CustomRenderersFactory constructor(
    context: Context,
    private val outputMetadataEarly: Boolean = false
) : DefaultRenderersFactory(context) {

    override fun buildMetadataRenderers(
        context: Context,
        output: MetadataOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        renderersList: ArrayList<Renderer>
    ) {
        renderersList.apply {
            // The thumbnail renderer decodes with CueMetadataDecoderFactory and renders 20 seconds
            // ahead of the playback position (see its render).
            add(
                ThumbnailMetadataRenderer(
                    output,
                    outputLooper,
                    CueMetadataDecoderFactory,
                    20.toDuration(DurationUnit.SECONDS)
                )
            )
            // outputMetadataEarly from the constructor reaches only this renderer; the thumbnail
            // renderer uses the default of false.
            add(
                MetadataRenderer(
                    output,
                    outputLooper,
                    TimecodeMetadataDecoderFactory(),
                    outputMetadataEarly,
                )
            )
        }
    }

    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        renderersList: ArrayList<Renderer>
    ) {
        TextRenderer(output, outputLooper)
            .let(renderersList::add)
    }

}
