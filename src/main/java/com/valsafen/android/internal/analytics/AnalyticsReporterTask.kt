/*
 * Sends one analytics event as a serialized report, away from the calling thread. sendReport
 * launches a coroutine on the given dispatcher. The coroutine builds an AnalyticsReport from the
 * current time, the API's session id, the encoded license key, the impression id, the impression's
 * source type and the event, and encodes it once. It posts the report to the primary host and,
 * only if that fails, to the fallback host. The optional callback is told of success from
 * whichever host accepted the report, or gets a NETWORK_ERROR exception when both reject it.
 */
package com.valsafen.android.internal.analytics

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.analytics3.AnalyticsReport
import com.valsafen.android.internal.analytics3.AnalyticsReporterApi
import com.valsafen.android.internal.analytics3.Event2
import com.valsafen.android.internal.analytics3.EventType2
import com.valsafen.android.internal.analytics3.ImpressionEvent
import com.valsafen.android.internal.flow.PayloadEncoder
import com.valsafen.android.internal.license2.LicenseData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A single task that sends analytics [Event2]s to the analytics server.
 * If sending to the primary server fails, the fallback server is tried.
 */
internal class AnalyticsReporterTask(private val reporterAPI: AnalyticsReporterApi, event: Event2, private val impressionId: String?, private val licenseData: LicenseData) {

    /**
     * Both methods run inside the coroutine on the dispatcher's thread, not the caller's, and
     * receive the report that was built.
     */
    interface Callback {
        fun onReportSent(report: AnalyticsReport)
        fun onException(exception: ValsaFenException, report: AnalyticsReport)
    }

    private val events: List<Event2> = listOf(event)

    private var sourceType: SourceType? = null

    companion object {
        const val ANALYTICS_URI = "https://license.analytics.example"
        const val ANALYTICS_CLOUDFRONT_URI = "https://licensing.analytics.example/t"
    }

    /**
     * Only NEW_IMPRESSION events carry a source type; such events must be ImpressionEvent
     * instances, or the cast throws.
     */
    init {
        if (event.eventType == EventType2.NEW_IMPRESSION) {
            sourceType = (event as ImpressionEvent).sourceType
        }
    }

    /**
     * Returns at once; the timestamp is taken inside the coroutine, so it marks when sending
     * starts rather than when the task was created.
     */
    fun sendReport(dispatcher: CoroutineDispatcher, callback: Callback?) {
        /*
		 Executed as a coroutine on the given dispatcher.
		 */
        CoroutineScope(dispatcher).launch {
            AnalyticsReport(
                System.currentTimeMillis(), reporterAPI.getSessionId(), licenseData.encodeKey(), "9.10.0", impressionId, sourceType, events
            ).let { report ->
                val onAllSent = callback?.let { { callback.onReportSent(report) } }
                val onError = callback?.let { { exception: ValsaFenException -> callback.onException(exception, report) } }

                val reportPayload = PayloadEncoder.http.encode(report.serialize())

                if (reporterAPI.sendReport(report = reportPayload,
                        host = ANALYTICS_URI)) {
                    onAllSent?.invoke()
                } else if (reporterAPI.sendReport(report = reportPayload,
                        host = ANALYTICS_CLOUDFRONT_URI)) {
                    onAllSent?.invoke()
                } else {
                    onError?.invoke(ValsaFenException(ErrorCode.NETWORK_ERROR, "Failed to send analytics report"))
                }
            }
        }
    }
}
