/*
 * Builds a Media3 timeline with one window and one period for a live stream. The window ends at
 * the estimated server time and spans the manifest's availability duration. All bounds are
 * computed once at construction from the first presentation, so a new instance is needed to move
 * the window.
 */
package com.valsafen.android.internal.hesp3

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Timeline
import androidx.media3.common.util.Clock
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class LiveWindowTimeline(
  private val mediaItem: MediaItem,
  private val manifest: HespManifest,
  latencyCalculator: LiveEdgeTracker,
) : Timeline() {

  private val presentation: HespPresentation = manifest.presentations[0] as HespPresentation

  private val mediaToEpochOffset: Duration = PeriodTimeUtil.periodStartTime(presentation)

  /**
   * Availability duration is a scaled value; for example, value 30000 with scale 1000 gives 30
   * seconds.
   */
  private val windowDuration =
    (manifest.availabilityDuration.value.toDouble() / manifest.availabilityDuration.scale.toDouble())
      .toDuration(DurationUnit.SECONDS)

  /**
   * Construction throws if the tracker has no server time estimate yet.
   */
  private val windowEnd =
    latencyCalculator.estimatedServerCurrentTime() ?: throw Exception("Invalid")

  private val windowStart = windowEnd - windowDuration

  override fun getIndexOfPeriod(uid: Any) =
    if (PeriodTimeUtil.PERIOD_UID == uid) 0 else C.INDEX_UNSET

  override fun getPeriod(
    periodIndex: Int,
    period: Period,
    setIds: Boolean,
  ): Period {
    val id = if (setIds) PeriodTimeUtil.PERIOD_UID else null
    // The period's offset in the window is the negated window start, so period time 0 lines up
    // with media time 0; a window starting at 100 s gives -100 s.
    return period.set(
      /* id = */ id,
      /* uid = */ id,
      /* windowIndex = */ 0,
      /* durationUs = */ C.TIME_UNSET,
      /* positionInWindowUs = */ -windowStart.inWholeMicroseconds,
    )
  }

  override fun getPeriodCount() = 1

  override fun getUidOfPeriod(periodIndex: Int): Any = PeriodTimeUtil.PERIOD_UID

  override fun getWindow(
    windowIndex: Int,
    window: Window,
    defaultPositionProjectionUs: Long,
  ): Window {
    // Epoch fields add the media-to-epoch offset, and the default position equals the duration,
    // which starts playback at the window end.
    return window.set(
      /* uid = */ PeriodTimeUtil.PERIOD_UID,
      /* mediaItem = */ mediaItem,
      /* manifest = */ manifest,
      /* presentationStartTimeMs = */ C.TIME_UNSET,
      /* windowStartTimeMs = */ (windowStart + mediaToEpochOffset).inWholeMilliseconds,
      /* elapsedRealtimeEpochOffsetMs = */ (windowEnd + mediaToEpochOffset).inWholeMilliseconds - Clock.DEFAULT.elapsedRealtime(),
      /* isSeekable = */ false,
      /* isDynamic = */ true,
      /* liveConfiguration = */ mediaItem.liveConfiguration,
      /* defaultPositionUs = */ windowDuration.inWholeMicroseconds,
      /* durationUs = */ windowDuration.inWholeMicroseconds,
      /* firstPeriodIndex = */ 0,
      /* lastPeriodIndex = */ 0,
      /* positionInFirstPeriodUs = */ windowStart.inWholeMicroseconds,
    )
  }

  override fun getWindowCount() = 1
}
