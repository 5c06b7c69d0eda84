/*
 * Builds a new media3 Download from an existing one, replacing any fields passed by name and
 * recomputing the state so it agrees with the failure and stop reasons. Progress values go into a
 * fresh DownloadProgress.
 */
package com.valsafen.android.internal.offline

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadProgress
import androidx.media3.exoplayer.offline.DownloadRequest

private const val STOP_REASON_PAUSED = 1000

/* Copy of a Download with the given fields replaced */
@OptIn(UnstableApi::class)
internal fun copy(
    download: Download,
    request: DownloadRequest = download.request,
    state: Int = download.state,
    startTimeMs: Long = download.startTimeMs,
    updateTimeMs: Long = download.updateTimeMs,
    contentLength: Long = download.contentLength,
    stopReason: Int = download.stopReason,
    failureReason: Int = download.failureReason,
    bytesDownloaded: Long = download.bytesDownloaded,
    percentDownloaded: Float = download.percentDownloaded
): Download {

    // The copy gets its own progress object filled from the arguments rather than the original's.
    val progress = DownloadProgress()
    progress.bytesDownloaded = bytesDownloaded
    progress.percentDownloaded = percentDownloaded

    // a stop reason stops queued or downloading downloads; without one a stopped download is queued again
    val stateCopy = when {
        // A failure reason wins over everything; for example, a copy with a nonzero failureReason
        // becomes STATE_FAILED even if a stop reason is also set.
        failureReason != Download.FAILURE_REASON_NONE -> {
            Download.STATE_FAILED
        }

        // Example: state DOWNLOADING with stopReason 1 becomes STOPPED, while COMPLETED with
        // stopReason 1 keeps COMPLETED.
        stopReason != 0 -> {
            if (state == Download.STATE_QUEUED || state == Download.STATE_DOWNLOADING) {
                Download.STATE_STOPPED
            } else {
                state
            }
        }

        else -> {
            if (stopReason == 0) {
                if (state == Download.STATE_STOPPED) {
                    // Example: copying a STOPPED download with stopReason 0 puts it back to
                    // QUEUED.
                    Download.STATE_QUEUED
                } else state
            } else {
                state
            }
        }
    }

    return Download(
        request,
        stateCopy,
        startTimeMs,
        updateTimeMs,
        contentLength,
        stopReason,
        failureReason,
        progress
    )
}
