/*
 * Decodes a HESP manifest from a JSON stream for the media3 loader, then fills the fields decoding
 * leaves empty: the manifest URL and the parent links from presentations to the manifest, tracks
 * to presentations and qualities to tracks. These fields get their values only here, so only
 * manifests returned by parse have them set.
 */
package com.valsafen.android.internal.hesp3

import android.net.Uri
import com.valsafen.android.internal.hesp.Track
import androidx.media3.exoplayer.upstream.ParsingLoadable
import java.io.IOException
import java.io.InputStream
import kotlinx.serialization.json.Json

internal class ManifestParser : ParsingLoadable.Parser<HespManifest> {

    /**
     * Keys not declared in the manifest classes are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Throws(IOException::class)
    override fun parse(uri: Uri, inputStream: InputStream): HespManifest {
        // The whole stream is read into one string before decoding starts.
        val jsonStr = inputStream.bufferedReader().readText()
        val manifest = json.decodeFromString(HespManifest.serializer(), jsonStr)
        // Set manifest url for later use
        manifest.manifestUrl = uri.buildUpon().appendEncodedPath("../").build()
        // Set transient `parent` fields in presentations and tracks:
        manifest.presentations.forEach { presentation ->
            presentation.parent = manifest
            // Audio and video tracks are linked the same way, each pointing back to this
            // presentation.
            linkParents(presentation.audio, presentation)
            linkParents(presentation.video, presentation)
        }
        return manifest
    }
}

/**
 * Sets the transient parents: each track's presentation and each quality's track.
 */
private fun linkParents(tracks: List<Track>, presentation: HespPresentation) {
    for (track in tracks) {
        track.parent = presentation
        for (quality in track.qualities) {
            quality.parent = track
        }
    }
}
