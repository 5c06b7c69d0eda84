/*
 * Keeps the active cues of enabled text tracks in step with the player's playback time and
 * dispatches cue enter and exit events plus per-track cue changes. Player events (play, time
 * update, playing, pause, seeking, seeked) and track events (cue add, remove and update, mode
 * change) all lead to timeMarchesOn. It recomputes the active cues of each enabled track, works
 * out which cues were entered, exited or skipped since lastUpdateTime, dispatches them in sorted
 * order and stores the earliest next change time. A coroutine loop waits until that time is within
 * one time-update interval, then runs timeMarchesOn on the next frame. Nothing runs until a PLAY
 * event sets hasStarted and at least one added track is not disabled.
 */
package com.valsafen.android.internal.subtitle2

import kotlinx.coroutines.Dispatchers
import androidx.annotation.VisibleForTesting
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.SeekingEvent
import com.valsafen.android.api.event.track.texttrack.AddCueEvent
import com.valsafen.android.api.event.track.texttrack.ChangeEvent
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.UpdateCueEvent
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.contentplayer.TimeUpdateConfig
import com.valsafen.android.internal.cue.BaseCue
import com.valsafen.android.internal.cue.isActiveAt
import com.valsafen.android.internal.event.eventFlow
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

open class TextTrackCueUpdater(
  private val player: ContentPlayer,
  dispatcher: CoroutineDispatcher = Dispatchers.Main,
) {

  /**
   * The single loop job. When it is null or inactive, scheduleTimeMarchesOn may launch a new one.
   */
  private var timeMarchesOnJob: Job? = null
  private val tracks = mutableListOf<TextTrackImpl>()
  /**
   * Subset of tracks whose mode is not DISABLED, recomputed by refreshEnabledTracks. Only these
   * tracks get cue listeners and are updated.
   */
  private var enabledTracks: List<TextTrackImpl> = listOf()
  /**
   * Playback time of the previous timeMarchesOn run. It is the lower bound for detecting skipped
   * cues.
   */
  private var lastUpdateTime: Duration = Duration.ZERO
  /**
   * Cues active after the previous run. Those no longer active become exit candidates.
   */
  private val lastCurrentCues = mutableListOf<BaseCue>()

  /**
   * Cues added since the last run. They are kept out of the skipped-cue events and cleared on each
   * run.
   */
  private val newlyIntroducedCues = mutableSetOf<BaseCue>()
  private var hasStarted = false
  private var hasSeeked = false

  /**
   * ZERO means no known change time. The loop check then gives 0 minus the current time, which is
   * never above the threshold, so the loop runs timeMarchesOn every frame.
   */
  private var nextChangeTimeFlow = MutableStateFlow(Duration.ZERO)

  /**
   * Delegates to the flow's value, so each write emits and can wake a waiting loop.
   */
  private var nextChangeTime: Duration by nextChangeTimeFlow::value

  private val scope = CoroutineScope(dispatcher)

  /**
   * Listeners are held in fields so the same instances can be passed to removeEventListener.
   */
  private val handleTrackModeChange = EventListener<ChangeEvent> { onTrackModeChange(it) }
  private val handleAddCue = EventListener<AddCueEvent> { onAddCue(it) }
  private val handleRemoveCue = EventListener<RemoveCueEvent> { onRemoveCue(it) }
  private val handleUpdateCue = EventListener<UpdateCueEvent> { onUpdateCue(it) }
  private val handleTimeUpdate = EventListener<PlayerEvent<*>> { onTimeUpdate(it) }
  private val handlePlay = EventListener<PlayEvent> { onPlay(it) }
  private val handleSeeking = EventListener<SeekingEvent> { onSeeking(it) }

  /**
   * PLAYING, PAUSE and SEEKED share the time-update handler. The schedule call below returns at
   * once because hasStarted is still false.
   */
  init {
    player.addEventListener(PlayerEventTypes.PLAY, handlePlay)
    player.addEventListener(PlayerEventTypes.TIMEUPDATE, handleTimeUpdate)
    player.addEventListener(PlayerEventTypes.PLAYING, handleTimeUpdate)
    player.addEventListener(PlayerEventTypes.PAUSE, handleTimeUpdate)
    player.addEventListener(PlayerEventTypes.SEEKING, handleSeeking)
    player.addEventListener(PlayerEventTypes.SEEKED, handleTimeUpdate)

    scheduleTimeMarchesOn()
  }

  fun cancelTimeMarchesOn() {
    timeMarchesOnJob?.cancel()
    timeMarchesOnJob = null
  }

  /**
   * Cues already on the track count as newly introduced, so the next run does not report them as
   * skipped.
   */
  fun listenToTrack(track: TextTrackImpl) {
    track.addEventListener(TextTrackEventTypes.ADDCUE, handleAddCue)
    track.addEventListener(TextTrackEventTypes.REMOVECUE, handleRemoveCue)
    track.addEventListener(TextTrackEventTypes.UPDATECUE, handleUpdateCue)

    track.cues.asList().let { cues ->
      if (cues.isNotEmpty()) {

        newlyIntroducedCues.addAll(cues)

        // Call `scheduleTimeMarchesOn` to process the addition of new cues.
        scheduleTimeMarchesOn()
      }
    }
  }

  /**
   * Its cues leave lastCurrentCues, so the next run dispatches no exit for them from that list.
   */
  fun unlistenFromTrack(track: TextTrackImpl) {
    track.removeEventListener(TextTrackEventTypes.ADDCUE, handleAddCue)
    track.removeEventListener(TextTrackEventTypes.REMOVECUE, handleRemoveCue)
    track.removeEventListener(TextTrackEventTypes.UPDATECUE, handleUpdateCue)

    track.cues.asList().let { cues ->
      if (cues.isNotEmpty()) {
        lastCurrentCues.removeAll(cues)
        newlyIntroducedCues.removeAll(cues)
        scheduleTimeMarchesOn()
      }
    }
  }

  /**
   * Cues that are not BaseCue are ignored, as in the remove and update handlers.
   */
  private fun onAddCue(event: AddCueEvent) {
    val cue = event.cue as? BaseCue ?: return
    newlyIntroducedCues.add(cue)
    adjustNextChangeTime(cue)
    scheduleTimeMarchesOn()
  }

  /**
   * The flag is set before the time update so that timeMarchesOn and the loop are no longer gated.
   */
  private fun onPlay(event: PlayEvent) {
    hasStarted = true
    handleTimeUpdate.handleEvent(event)
  }

  private fun onRemoveCue(event: RemoveCueEvent) {
    val cue = event.cue as? BaseCue ?: return
    lastCurrentCues.remove(cue)
    newlyIntroducedCues.remove(cue)
    adjustNextChangeTime(cue)
    scheduleTimeMarchesOn()
  }

  /**
   * Stops the loop during a seek. SEEKED later runs timeMarchesOn with hasSeeked set.
   */
  private fun onSeeking(event: SeekingEvent) {
    hasSeeked = true
    nextChangeTime = Duration.ZERO
    cancelTimeMarchesOn()
  }

  private fun onTimeUpdate(event: PlayerEvent<*>) {
    timeMarchesOn()
    refreshTimeMarchesOn()
  }

  /**
   * Enabled tracks are recomputed first so the run below covers a newly enabled track.
   */
  private fun onTrackModeChange(event: ChangeEvent) {
    refreshEnabledTracks()
    timeMarchesOn()
    refreshTimeMarchesOn()
  }

  private fun onUpdateCue(event: UpdateCueEvent) {
    val cue = event.cue as? BaseCue ?: return
    adjustNextChangeTime(cue)
    scheduleTimeMarchesOn()
  }

  /**
   * If cue changes cause next change time to go backward, then restart the timer.
   */
  private fun adjustNextChangeTime(cue: BaseCue) {
    val nextChangeTime = this.nextChangeTime
    // At ZERO the loop already runs every frame, so there is nothing to pull forward.
    if (nextChangeTime == Duration.ZERO) {
      return
    }
    val currentTime = player.currentTime.seconds
    val cueStartTime = cue.startTime.seconds
    val cueEndTime = cue.endTime.seconds
    val shouldBecomeActive = cue.isActiveAt(currentTime.toDouble(DurationUnit.SECONDS))
    // Example: with nextChangeTime 10s and lastUpdateTime 4s, a cue starting at 6s pulls
    // nextChangeTime to 6s. A cue whose active flag no longer matches the current time zeroes it
    // instead.
    if (cue.isActive != shouldBecomeActive) {
      // Cancel the timer
      this.nextChangeTime = Duration.ZERO
    } else if (lastUpdateTime < cueStartTime && cueStartTime < nextChangeTime) {
      this.nextChangeTime = cueStartTime
    } else if (lastUpdateTime < cueEndTime && cueEndTime < nextChangeTime) {
      this.nextChangeTime = cueEndTime
    }
  }

  /**
   * Open so tests can replace the wait. By default it suspends until the next Android frame.
   */
  @VisibleForTesting
  open suspend fun nextFrame() {
    kotlinx.coroutines.android.awaitFrame()
  }

  suspend fun runTimeMarchesOnLoop() {
    coroutineScope {
      while (true) {
        ensureActive()
        // The loop ends, and the job completes, once playback has not started or no track is
        // enabled.
        if (!hasStarted || enabledTracks.isEmpty()) {
          return@coroutineScope
        }
        val nextChangeTimeValue = nextChangeTime
        // The threshold scales with playback rate. With an interval of 250 ms at rate 2, the loop
        // sleeps while the next change is more than 500 ms away. An INFINITE nextChangeTime waits
        // here until a TIMEUPDATE.
        if (nextChangeTimeValue - player.currentTime.seconds > TimeUpdateConfig.timeUpdateInterval * player.playbackRate) {
          // The time has not elapsed ready for next cue event yet.
          // Wait until one of the following are true:
          // - The TIMEUPDATE event has been triggered.
          // - The nextChangeTime has changed
          merge(
            player.eventFlow(PlayerEventTypes.TIMEUPDATE),
            nextChangeTimeFlow.filter { it != nextChangeTimeValue },
          ).first()
          // Re-checks the condition, since the wake-up may have come from either source.
          continue
        }
        // Waits one frame so updates are aligned with drawing. The second ensureActive stops a
        // cancelled job before it touches cue state.
        nextFrame()
        ensureActive()
        timeMarchesOn()
      }
    }
  }

  fun addTrack(track: TextTrackImpl) {
    // Throws IllegalStateException if the cue lists are null or the track was already added.
    checkNotNull(track.cues)
    checkNotNull(track.activeCues)
    check(tracks.contains(track).not())
    tracks.add(track)
    track.addEventListener(TextTrackEventTypes.CHANGE, handleTrackModeChange)
    // A disabled track does not change the enabled set, so no refresh is needed.
    if (track.mode != TextTrackMode.DISABLED) {
      refreshEnabledTracks()
    }
  }

  fun scheduleTimeMarchesOn() {
    if (!hasStarted || enabledTracks.isEmpty()) {
      return
    }
    // Keeps at most one loop running.
    if (timeMarchesOnJob?.isActive == true) {
      return
    }
    timeMarchesOnJob = scope.launch {
      runTimeMarchesOnLoop()
    }
  }

  @VisibleForTesting
  fun refreshTimeMarchesOn() {
    // The loop stays stopped while seeking or paused. Otherwise it is restarted if needed.
    if (player.isSeeking || player.isPaused) {
      cancelTimeMarchesOn()
    } else {
      scheduleTimeMarchesOn()
    }
  }

  fun destroy() {
    player.removeEventListener(PlayerEventTypes.PLAY, handlePlay)
    player.removeEventListener(PlayerEventTypes.TIMEUPDATE, handleTimeUpdate)
    player.removeEventListener(PlayerEventTypes.PLAYING, handleTimeUpdate)
    player.removeEventListener(PlayerEventTypes.PAUSE, handleTimeUpdate)
    player.removeEventListener(PlayerEventTypes.SEEKING, handleSeeking)
    player.removeEventListener(PlayerEventTypes.SEEKED, handleTimeUpdate)
    // reset cancels the job first, and cancelling the scope then stops anything still launched on
    // it.
    reset()
    scope.cancel()
  }

  /**
   * Diffs old and new sets so cue listeners are attached or detached only for tracks whose state
   * changed.
   */
  private fun refreshEnabledTracks() {
    val oldEnabledTracks = enabledTracks
    enabledTracks = tracks.filter { it.mode != TextTrackMode.DISABLED }
    oldEnabledTracks.forEach { track ->
      if (enabledTracks.contains(track).not()) {
        unlistenFromTrack(track)
      }
    }
    enabledTracks.forEach { track ->
      if (oldEnabledTracks.contains(track).not()) {
        listenToTrack(track)
      }
    }
  }

  fun removeTrack(track: TextTrackImpl) {
    tracks.remove(track)
    track.removeEventListener(TextTrackEventTypes.CHANGE, handleTrackModeChange)
    if (track.mode != TextTrackMode.DISABLED) {
      refreshEnabledTracks()
    }
  }

  fun reset() {
    lastCurrentCues.clear()
    // The list is copied and cleared before removeTrack runs. Its tracks.remove is then a no-op,
    // and refreshEnabledTracks sees no tracks, which unlistens every enabled track.
    tracks.toList().also { tracks ->
      this.tracks.clear()
      tracks.forEach(::removeTrack)
    }
    enabledTracks = listOf()
    cancelTimeMarchesOn()
    lastUpdateTime = Duration.ZERO
    nextChangeTime = Duration.ZERO
    hasStarted = false
    hasSeeked = false
  }

  fun timeMarchesOn() {
    if (!hasStarted) {
      return
    }
    if (enabledTracks.isEmpty()) {
      return
    }
    // While seeking no update is done. The SEEKED event triggers the next one.
    if (player.isSeeking) {
      return
    }

    val enabledTracks = this.enabledTracks
    val lastUpdateTime = this.lastUpdateTime
    val currentTime = player.currentTime.seconds

    val deltaTime = currentTime - lastUpdateTime
    // Example: a jump back from 5.00s to 4.85s gives a delta of -150 ms, which counts as a seek.
    var seekingFlag = hasSeeked || deltaTime < -TIME_MARCHES_ON_SEEK_FUDGE_FACTOR
    // A small forward move is not treated as a seek even after SEEKING. Going from 5.00s to 5.05s
    // gives 50 ms, so cues in between are processed normally.
    if (seekingFlag && currentTime > lastUpdateTime && currentTime - lastUpdateTime < TIME_MARCHES_ON_SEEK_FUDGE_FACTOR) {
      seekingFlag = false
    }
    // The seek flag is consumed by this run.
    hasSeeked = false

    val newCurrentCues = mutableSetOf<BaseCue>()
    // Stays INFINITE if no track reports a change. Otherwise it becomes the earliest one.
    var newNextChangeTime = Duration.INFINITE

    enabledTracks.forEach { track ->
      val trackNextChangeTime = track.updateActiveCues(currentTime, seekingFlag)
      newNextChangeTime = newNextChangeTime.coerceAtMost(trackNextChangeTime)
      newCurrentCues.addAll(track.activeCues.asList())
    }

    // Exit candidates are the previously active cues plus, when not seeking, cues from a window
    // that starts FUDGE_FACTOR before lastUpdateTime.
    val removedOldCues = lastCurrentCues.toMutableSet()
    if (!seekingFlag) {
      // Collect cues between the last update time and the current time
      enabledTracks.forEach { track ->
        track.collectCuesBetween(lastUpdateTime - FUDGE_FACTOR, currentTime, removedOldCues)
      }
    }
    // Don't repeat cues that remain active.
    removedOldCues.removeAll(newCurrentCues)

    val skippedCues = mutableSetOf<BaseCue>()
    if (!seekingFlag) {
      // Remove missed cues that became inactive after the lastUpdateTime
      removedOldCues.removeAll {
        // A cue lying entirely inside the window was missed. Example: last 10.0s, now 10.5s, cue
        // 10.1–10.3s gives enter then exit.
        val shouldMiss = it.startTime.seconds > lastUpdateTime && it.endTime.seconds <= currentTime
        if (shouldMiss) skippedCues.add(it)
        shouldMiss
      }
    }
    // Don't repeat cues that were added between the last two time update events
    skippedCues.removeAll(newlyIntroducedCues)
    newlyIntroducedCues.clear()

    val timedEventsToDispatch = mutableListOf<TimedCueEvent>()
    val modifiedTracks = mutableSetOf<TextTrackImpl>()
    // Skipped cues get an enter only if not already flagged active, then always an exit.
    skippedCues.forEach { cue ->
      if (!cue.isActive) {
        timedEventsToDispatch.add(TimedCueEvent.CueEnter(cue))
      }
      timedEventsToDispatch.add(TimedCueEvent.CueExit(cue))
    }
    // Exits go only to cues still flagged active, which avoids duplicates.
    removedOldCues.forEach { cue ->
      if (cue.isActive) {
        timedEventsToDispatch.add(TimedCueEvent.CueExit(cue))
      }
    }
    newCurrentCues.forEach { cue ->
      if (!cue.isActive) {
        timedEventsToDispatch.add(TimedCueEvent.CueEnter(cue))
      }
    }
    // Events are sorted with TimedCueEvent.comparator before any is dispatched.
    timedEventsToDispatch.sortWith(TimedCueEvent.comparator)
    timedEventsToDispatch.forEach { cueDomEvent ->
      cueDomEvent.dispatch()
      cueDomEvent.cue.track?.let(modifiedTracks::add)
    }

    // Each modified track gets one cueChange, in uid order, after all cue events.
    modifiedTracks.sortedBy { it.uid }.forEach { track ->
      track.cueChange()
    }

    this.lastUpdateTime = currentTime
    lastCurrentCues.also {
      it.clear()
      it.addAll(newCurrentCues)
    }

    // Writing here emits on the flow, so a loop waiting on the old value wakes.
    nextChangeTime = newNextChangeTime
  }

  companion object {
    /**
     * A backward jump beyond this counts as a seek, while a forward move within it cancels one.
     */
    val TIME_MARCHES_ON_SEEK_FUDGE_FACTOR = 100.milliseconds
    /**
     * Equals one sixth of a second, about 166.7 ms, subtracted from lastUpdateTime when collecting
     * cues.
     */
    val FUDGE_FACTOR = 1.seconds / 6
  }
}
