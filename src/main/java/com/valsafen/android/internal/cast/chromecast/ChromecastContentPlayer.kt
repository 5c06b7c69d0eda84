package com.valsafen.android.internal.cast.chromecast

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.contentplayer.DummyContentPlayer
import com.valsafen.android.internal.flow.SourceTypeDetector
import com.valsafen.android.internal.util.ResultCallback

/**
 * The content player of a cast session: the receiver plays the source through the session's
 * [RemoteMediaClient]; position and play state are the receiver's. A load that the receiver refuses
 * goes to [onLoadFailed].
 */
internal class ChromecastContentPlayer(
    private val client: RemoteMediaClient,
    private val onLoadFailed: (ChromecastError) -> Unit,
) : DummyContentPlayer() {
    private var castSource: SourceDescription? = null

    /**
     * Loads the first source of [source] on the receiver at [startTime] seconds, playing unless
     * [paused].
     */
    fun load(source: SourceDescription, startTime: Double, paused: Boolean) {
        castSource = source
        val typedSource = source.sources.first()
        val mediaInfo = MediaInfo.Builder(typedSource.src)
            .setContentType((typedSource.type ?: SourceTypeDetector.guessSourceTypeFromUrl(typedSource.src)).mimeType)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .build()
        val request = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setCurrentTime((startTime * 1000).toLong())
            .setAutoplay(!paused)
            .build()
        client.load(request).setResultCallback { result ->
            if (!result.status.isSuccess) onLoadFailed(ChromecastError(result.status.statusCode, result.status.statusMessage))
        }
        if (!paused) super.play()
    }

    override fun getSource(): SourceDescription? = castSource

    override fun getCurrentTime(): Double = client.approximateStreamPosition / 1000.0

    override fun isPaused(): Boolean = !client.isPlaying

    override fun play() {
        client.play()
        super.play()
    }

    override fun pause() {
        client.pause()
        super.pause()
    }

    override fun reset(callback: ResultCallback<Void?>?) {
        castSource = null
        super.reset(callback)
    }
}
