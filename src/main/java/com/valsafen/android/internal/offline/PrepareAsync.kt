/*
 * Turns DownloadHelper's callback-based prepare into a suspending call that returns on success,
 * throws the IOException on error, and releases the helper if the coroutine is cancelled.
 */
package com.valsafen.android.internal.offline

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadHelper
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@OptIn(UnstableApi::class)
internal suspend fun DownloadHelper.prepareAsync() = suspendCancellableCoroutine { cont ->
    prepare(object : DownloadHelper.Callback {
        override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
            cont.resume(Unit)
        }

        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            cont.resumeWithException(e)
        }
    })

    // Cancelling while preparation is pending releases the helper, so its resources are freed.
    cont.invokeOnCancellation {
        this@prepareAsync.release()
    }
}
