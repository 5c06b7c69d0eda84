/*
 * Downloads a sideloaded subtitle file on an IO coroutine, then parses it on the main scope into a
 * text track that is added to the track list with all of its cues. Loading starts in the
 * constructor. The parsed SubtitleTrackData is kept in `subtitle`, which serves both to build the
 * cues up front and to look up the cues for each playback time update. Setting mode to SHOWING or
 * HIDDEN subscribes to the player's time updates, and DISABLED unsubscribes. destroy cancels both
 * coroutine scopes before disabling. Only WebVTT content gets a parser, so other detected types
 * produce no track.
 */
package com.valsafen.android.internal.sideload

import android.text.SpannableString
import android.util.Log
import androidx.core.text.HtmlCompat
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.flow.TimeUnits
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.subtitleparser.TextSubtitleParser
import com.valsafen.android.internal.subtitleparser.SubtitleTrackData
import com.valsafen.android.internal.subtitles.CueContent
import com.valsafen.android.internal.texttrack2.TextTrackListImpl
import com.valsafen.android.internal.uid.UidGenerator
import com.valsafen.android.internal.webvtt.WebVttCue
import com.valsafen.android.internal.webvtt.WebVttParser
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Passes itself as the adapter of the track it builds in createTrack.
 */
internal class SideloadedTextTrackAdapter(
    private val player: ContentPlayer,
    private val network: DefaultNetwork,
    private val textTrackDescription: TextTrackDescription,
    val textTrackList: TextTrackListImpl
) : BaseTextTrackAdapter(), TextTrackImpl.Adapter {

    override var textTrack: TextTrackImpl? = null
        set(value) {
            field = value
        }

    /**
     * Parsed cue timeline; while it is null, updateCues exits every active cue.
     */
    private var subtitle: SubtitleTrackData? = null
    private val ioScope = CoroutineScope(Dispatchers.IO)
    private val mainScope = MainScope()
    /**
     * Each assignment calls bind or unbind, even when the value does not change.
     */
    override var mode = TextTrackMode.DISABLED
        set(value) {
            field = value
            when (value) {
                TextTrackMode.SHOWING, TextTrackMode.HIDDEN -> bind()
                TextTrackMode.DISABLED -> unbind()
                else -> {}
            }
        }

    /**
     * Held in a field so the same instance is passed to both addEventListener and
     * removeEventListener.
     */
    private val timeupdateListener = EventListener<TimeUpdateEvent> { updateCues(it.currentTime) }

    init {
        load()
    }

    private fun load() {
        // Network I/O runs on Dispatchers.IO, and only IOException is caught and logged.
        ioScope.launch {
            try {
                val request = network.createInterceptableRequest("GET", URL(textTrackDescription.src), HashMap())
                val result = request.open()
                val bytes = result.getBody()
                // Kotlin's String(ByteArray) decodes the body as UTF-8.
                val content = String(bytes)

                // Track creation, list registration and the textTrack assignment run on the main
                // thread. textTrack is assigned after the cues are added, and also when it is
                // null.
                mainScope.launch {
                    val track = createTrack(content)
                    if(track != null) {
                        textTrackList.addTrack(track)
                        addCues(track)
                    }
                    textTrack = track
                }
            } catch (e: IOException) {
                Log.w("SideloadedTextTrack", "Failed to open text track file: ${e.message}")
            }
        }
    }

    /**
     * Only WEBVTT has a parser; for TTML or SRT this returns null, so createTrack yields no track.
     */
    private fun createParser(type: TextTrackType): TextSubtitleParser? {
        return when (type) {
            TextTrackType.WEBVTT -> WebVttParser()
            else ->  {
                Log.w("SideloadedTextTrack", "Unsupported text track type")
                null
            }
        }
    }

    private fun createTrack(data: String): TextTrackImpl? {
        val textTrackType = getTextTrackTypeFromString(data)
        val parser = createParser(textTrackType)

        if (parser == null) {
            Log.w("SideloadedTextTrack", "Unable to parse subtitle of type: ${textTrackType}")
            return null
        }

        return try {
            // Stored on the adapter before the track is built, so addCues and updateCues read the
            // same parsed data.
            this.subtitle = parser.parse(data, true)

            // The same uid serves as the numeric id and, as text, the track's string id.
            val id = UidGenerator.nextTrackUid()
            TextTrackImpl(
                id.toString(),
                id,
                textTrackDescription.label,
                textTrackDescription.srclang,
                textTrackDescription.kind?.type ?: TextTrackKind.SUBTITLES.type,
                null,
                TextTrackReadyState.LOADED,
                textTrackType,
                textTrackDescription.src,
                false,
                this,
            )
            .apply {
                // Inside apply, mode is the new track's property, so a default description marks
                // that track as showing.
                if (textTrackDescription.isDefault) mode = TextTrackMode.SHOWING
            }
        } catch (e: IOException) {
            Log.w("SideloadedTextTrack", "Failed to parse subtitle track: ${e.message}")
            null
        }
    }

    /**
     * Walks every event time in the parsed data and adds each cue that has text. The event time is
     * converted from microseconds to seconds and is used only as the start of non-WebVTT cues.
     */
    private fun addCues(track: TextTrackImpl) {
        this.subtitle?.run {
            for (i in 0 until eventTimeCount) {
                val eventTimems = getEventTime(i)
                getCues(eventTimems).forEach {
                    it.text?.run {
                        track.addCue(toCue(it, TimeUnits.usToSeconds(eventTimems)))
                    }
                }
            }
        }
    }

    fun toCue(content: CueContent, time: Double): BaseCue {
        val uid = UidGenerator.nextCueUid()

        // WebVTT cues carry their own start and end times, converted from microseconds to seconds.
        if (content is WebVttCue) {
            val startTime = TimeUnits.usToSeconds(content.startTime)
            val endTime = TimeUnits.usToSeconds(content.endTime)
            val text = content.text
            // Styled text becomes HTML via HtmlCompat, plain text uses toString, and null text
            // stays null.
            val str = if (text is SpannableString) HtmlCompat.toHtml(text, 0) else text?.toString()

            return BaseCue(
                id = content.id.toString(),
                uid = uid,
                startTime = startTime,
                endTime = endTime,
                content = JSONObject(
                    mapOf(
                        "id" to content.id,
                        "startTime" to startTime,
                        "endTime" to endTime,
                        "content" to str
                    )
                )
            )
        } else {
            // Other content gets the passed event time as its start and an infinite end.
            return BaseCue(
                id = content.id.toString(),
                uid = uid,
                startTime = time,
                endTime = Double.POSITIVE_INFINITY,
                content = JSONObject(
                    mapOf(
                        "id" to content.id,
                        "content" to content.text.toString()
                    )
                )
            )
        }
    }

    /**
     * In both bind and unbind, change() on the track is called after the listener is switched.
     */
    private fun bind() {
        player.addEventListener(PlayerEventTypes.TIMEUPDATE, timeupdateListener)
        textTrack?.change()
    }

    private fun unbind() {
        player.removeEventListener(PlayerEventTypes.TIMEUPDATE, timeupdateListener)
        textTrack?.change()
    }

    private fun updateCues(currentTime: Double) {
        textTrack?.run {
            // Converts to the microsecond scale that subtitle.getCues is keyed on.
            val currentLutTime = TimeUnits.secondsToUs(currentTime)
            val fetched = subtitle?.getCues(currentLutTime)
            val active = activeCues

            // Only exitCue is called here, not the cue's own exit().
            if (fetched == null) {
                active.forEach {
                    exitCue(it as BaseCue)
                }
                return
            }

            // Cues returned for this time but not yet active are entered; active cues no longer returned are exited
            val toEnter = mutableListOf<BaseCue>()
            val toExit = active.asList().toMutableList()

            // For active {A,B} and fetched {B,C}: B is found and removed from toExit, and C is
            // looked up in the track's cues and queued, leaving toEnter {C} and toExit {A}.
            // Fetched cues missing from the track's cues are skipped.
            fetched.forEach {
                val c = active.getCueById(it.id.toString())
                if (c == null) {
                    cues.getCueById(it.id.toString())?.run(toEnter::add)
                } else {
                    toExit.remove(c)
                }
            }

            // Entering runs before exiting. Each cue has its own enter or exit called first, then
            // the track's enterCue or exitCue.
            toEnter.forEach {
                it.enter()
                enterCue(it)
            }

            toExit.forEach {
                it.exit()
                exitCue(it)
            }
        }
    }

    /**
     * Cancelling both scopes stops a pending download or track creation; setting DISABLED then
     * removes the time-update listener.
     */
    override fun destroy() {
        ioScope.cancel()
        mainScope.cancel()
        mode = TextTrackMode.DISABLED
    }
}
