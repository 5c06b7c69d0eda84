/*
 * Assigns analytics events to impressions and hands them to AnalyticsReporterTask for sending.
 * Each event passes through report, which starts a new impression (a fresh random id and a counter
 * reset) when the event is a NEW_IMPRESSION or no impression exists yet. It then stamps the event
 * with the next sequence number and sends it only if the license holder currently has license
 * data. Impression events go through reportIfImpressionsEnabled, which also requires the license's
 * sendImpressions flag, while error and invalid-license events skip that check.
 */
package com.valsafen.android.internal.analytics

import kotlinx.coroutines.Dispatchers
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.analytics3.AnalyticsReporterApi
import com.valsafen.android.internal.analytics3.ErrorEvent2
import com.valsafen.android.internal.analytics3.Event2
import com.valsafen.android.internal.analytics3.EventType2
import com.valsafen.android.internal.analytics3.ImpressionEvent
import com.valsafen.android.internal.analytics3.InvalidLicenseEvent
import com.valsafen.android.internal.analytics3.TheoadsImpressionEvent
import com.valsafen.android.internal.license2.LicenseHolder
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher

internal class AnalyticsReporter(private val licenseHolder: LicenseHolder, private val reporterAPI: AnalyticsReporterApi = AnalyticsReporterApi(), private val dispatcher: CoroutineDispatcher = Dispatchers.IO) {

    var sequenceNumber: Int = 0
        private set
    var impressionId: String? = null
        private set
    fun report(event: Event2, callback: AnalyticsReporterTask.Callback?) {
        // Example: on the first call impressionId is null, so an impression starts, the event gets
        // 0 and the counter becomes 1; the next ordinary event gets 1.
        if (event.eventType == EventType2.NEW_IMPRESSION || !hasImpressionId()) {
            startNewImpression()
        }
		// This is updated after an impression check in order to
		// ensure that new impressions always start at sequence number 0.
        event.sequenceNumber = (this.sequenceNumber++).toLong()

        // The sequence number is used up even when no license is present; in that case the event
        // is dropped and the callback is never called.
        licenseHolder.license?.let { licenseData ->
            AnalyticsReporterTask(reporterAPI, event, impressionId, licenseData).sendReport(dispatcher, callback)
        }
    }

    fun reportIfImpressionsEnabled(event: Event2, callback: AnalyticsReporterTask.Callback?) {
        licenseHolder.license?.let { licenseData ->
            if (licenseData.sendImpressions) {
                report(event, callback)
            }
        }
    }

    fun startNewImpression() {
        impressionId = UUID.randomUUID().toString()
        sequenceNumber = 0
    }

    fun hasImpressionId(): Boolean {
        return impressionId != null
    }

    /**
     * Errors are reported whatever the sendImpressions flag says, as long as a license is present.
     */
    fun reportError(error: String, absoluteTimestamp: Long, callback: AnalyticsReporterTask.Callback?) {
        report(ErrorEvent2(error, absoluteTimestamp), callback)
    }

    fun reportLicenseError(error: String, callback: AnalyticsReporterTask.Callback?) {
        report(InvalidLicenseEvent(error), callback)
    }

    fun reportNewImpression(source: String, sourceType: SourceType?, callback: AnalyticsReporterTask.Callback?) {
        reportIfImpressionsEnabled(ImpressionEvent(source, sourceType), callback)
    }

    fun reportNewTheoAdsImpression(callback: AnalyticsReporterTask.Callback?) {
        reportIfImpressionsEnabled(TheoadsImpressionEvent(), callback)
    }
}
