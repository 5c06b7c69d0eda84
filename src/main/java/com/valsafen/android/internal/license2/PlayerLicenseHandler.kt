/*
 * Runs license checks for one player. A single player-license selection runs on an IO coroutine
 * and stores its result in a shared LicenseHolder. Later source-license selection and feature
 * checks join that job and then read the holder, which also feeds the analytics reporter. On these
 * paths, a LicenseException is logged when the tag is enabled, reported to analytics, and then
 * invalidates the player on the main thread. selectLicense must be called before the other two
 * public methods, because they wait on its job.
 */
package com.valsafen.android.internal.license2

import kotlinx.coroutines.Dispatchers
import android.util.Log
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.analytics.AnalyticsReporter
import com.valsafen.android.internal.analytics.PlayerEventTracker
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.flow.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PlayerLicenseHandler(private val player: PlayerImpl, config: ValsaFenConfig) {
    private val licenseSelector = LicenseSelector(config)
    private val licenseHolder = LicenseHolder()
    val analyticsReporter: AnalyticsReporter = AnalyticsReporter(licenseHolder)
    private val analyticsTracker = PlayerEventTracker(player, analyticsReporter)
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Set by selectLicense. The other launches join it, so they read the holder only after player
     * selection has finished, whether it succeeded or failed.
     */
    private lateinit var selectLicenseJob: Job

    private suspend fun handleLicenseError(exception: LicenseException) {
        if (LoggerImpl.isTagEnabled(TAG)) {
            val message = "License error: ${exception.message}"
            Log.e(TAG, message, exception)
            LoggerImpl.dispatchLog(Log.ERROR, TAG, message)
        }

        // An exception with no message is reported as an empty string.
        analyticsReporter.reportLicenseError(exception.message ?: "", null)

        // The player call is moved onto Main because this code runs on an IO coroutine.
        withContext(Dispatchers.Main) {
            player.invalidatePlayer(exception)
        }
    }

    fun checkFeatureLicense(feature: LicenseFeature) {
        scope.launch {
            selectLicenseJob.join()
            try {
                licenseSelector.checkFeatureLicense(licenseHolder.license, feature)
            } catch (e: LicenseException) {
                handleLicenseError(e)
            }
        }
    }

    fun selectLicense() {
        selectLicenseJob = scope.launch {
            try {
                SelectPlayerLicenseTask(licenseHolder, licenseSelector).selectLicense()
                if (LoggerImpl.isTagEnabled(TAG)) {
                    Log.i(TAG, "Valid player license selected")
                    LoggerImpl.dispatchLog(Log.INFO, TAG, "Valid player license selected")
                }
            } catch (e: LicenseException) {
                handleLicenseError(e)
            }
        }
    }

    fun selectSourceLicense(description: SourceDescription?) {
        scope.launch {
            // Source selection starts from the license held after player selection, so it has to
            // wait for that job.
            selectLicenseJob.join()
            try {
                SelectSourceLicenseTask(licenseHolder, licenseSelector, description).selectLicense()
                if (LoggerImpl.isTagEnabled(TAG)) {
                    Log.i(TAG, "Valid source license selected")
                    LoggerImpl.dispatchLog(Log.INFO, TAG, "Valid source license selected")
                }
            } catch (e: LicenseException) {
                handleLicenseError(e)
            }
        }
    }

    companion object {
        private const val TAG = "PlayerLicenseHandler"
    }
}
