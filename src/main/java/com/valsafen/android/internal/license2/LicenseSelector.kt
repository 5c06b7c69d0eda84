package com.valsafen.android.internal.license2

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.jsenv.AppContextHelper

/**
 * Given the initial configuration provided by through the [ValsaFenConfig], validate the correct license
 * should be used for playback, and throw an exception for invalid/insufficient licenses.
 */
internal class LicenseSelector {
    companion object {
        const val DEFAULT_LICENSE_URL = "https://validate.license.example/1/"
    }

    private val playerConfig: ValsaFenConfig
    private val licenseChecker: LicenseChecker
    private val licenseSource: LicenseSource

    constructor(playerConfig: ValsaFenConfig) {
        this.playerConfig = playerConfig
        this.licenseChecker = LicenseChecker()
        val sessionStorage = AppContextHelper.getSingleTon().sessionStorage
        this.licenseSource = LicenseSource(sessionStorage)
    }

    /**
     * The checker and source are passed in instead of being built from the app-wide session
     * storage.
     */
    constructor(
        playerConfig: ValsaFenConfig,
        licenseChecker: LicenseChecker,
        licenseSource: LicenseSource,
    ) {
        this.playerConfig = playerConfig
        this.licenseChecker = licenseChecker
        this.licenseSource = licenseSource
    }

    /**
     * A renewed license is cached and returned only if it checks VALID. A failed fetch or a
     * non-valid result clears the cache and returns null, so a stale entry is not picked up by the
     * next selection.
     */
    suspend fun tryRenewAndCacheLicense(licenseUrl: String?): LicenseData? {
        val renewedLicense = licenseSource.tryRenewLicense(licenseUrl)
        if (renewedLicense != null && licenseChecker.checkPlayerLicense(renewedLicense) == LicenseChecker.LicenseStatus.VALID) {
            licenseSource.cacheLicense(renewedLicense.encode())
            return renewedLicense
        }
        // Purge potentially invalid license
        licenseSource.clearCachedLicense()
        return null
    }

    /**
     * Check if a provided global player license COULD be used for a feature.
     *
     * @param license The license for the main player (not a source-specific license).
     * @param feature The feature to verify a license for.
     * @throws LicenseException Exception with code [ErrorCode.LICENSE_INVALID_FEATURE] if the provided license does not contain the feature.
     */
    @Throws(LicenseException::class)
    fun checkFeatureLicense(license: LicenseData?, feature: LicenseFeature) {
        if (license == null) {
            throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, null)
        }
        // Only INVALID rejects the feature; any other status lets the call return normally.
        if (licenseChecker.checkFeatureLicense(
                license,
                feature
            ) == LicenseChecker.LicenseStatus.INVALID
        ) {
            throw LicenseException.buildFromErrorCode(
                ErrorCode.LICENSE_INVALID_FEATURE,
                license
            )
        }
    }

    /**
     * Select the most suitable license for the player, taking into account the initial configuration,
     * local storage, renewable cached licenses, and an initial license provided from the server.
     *
     * @return The license to be used.
     * @throws LicenseException Exception with code [ErrorCode.LICENSE_ERROR] if none of the available licenses could be used.
     */
    @Throws(LicenseException::class)
    suspend fun selectPlayerLicense(): LicenseData {
        // A missing URL becomes an empty string, so an empty string means no URL was configured.
        var licenseUrl = playerConfig.getLicenseUrl() ?: ""
        var initialLicense: LicenseData? = null
        val licenseToken = playerConfig.getLicense()
        if (licenseToken != null && licenseToken.isNotEmpty()) {
            initialLicense = LicenseData.createFromEncoded(licenseToken)

            // If no other license url is provided, try to renew automatically using license scrambled in the metadata.
            if (licenseUrl.isEmpty()) {
                // The default URL is built from the initial license's key. The expired-license
                // fallback below rebuilds this same string to tell whether the default service is
                // in use.
                licenseUrl = DEFAULT_LICENSE_URL + initialLicense.key
            }
        } else {
            // No other license information is provided, use default license
            if (licenseUrl.isEmpty()) {
                // With neither a token nor a URL, the default license is returned without reading
                // the cache or contacting a server.
                return LicenseData.createDefaultLicense()
            }
        }

        val cachedLicense = licenseSource.getCachedLicense()
        var initialLicenseStatus =
            if (initialLicense != null) licenseChecker.checkPlayerLicense(initialLicense) else null

        // initialLicense is null here only when a URL was configured without a token.
        if (initialLicense == null || initialLicenseStatus != LicenseChecker.LicenseStatus.VALID) {
            // Initial license is missing or not valid, evaluate cached license
            if (cachedLicense != null) {
                if (licenseChecker.checkPlayerLicense(cachedLicense) == LicenseChecker.LicenseStatus.VALID) {
                    // Cached license is valid, renew if about to expire
                    if (cachedLicense.isAboutToExpire) {
                        val renewedLicense = tryRenewAndCacheLicense(licenseUrl)
                        return renewedLicense ?: cachedLicense
                    }
                    return cachedLicense
                }
                // Purge potentially invalid license
                licenseSource.clearCachedLicense()
            }
            // Cache is missing or not valid, fallback to obtaining from supplied url. Likely renewal!
            val licenseFromServerToken = licenseSource.getLicenseFromServer(licenseUrl)
            // A null or empty response means nothing was fetched. An expired initial license
            // served through the default URL then becomes a dummy license instead of raising an
            // error.
            if (licenseFromServerToken != null && licenseFromServerToken.length != 0) {
                val licenseFromServer = LicenseData.createFromEncoded(licenseFromServerToken)
                // The status of the server license replaces the initial status for the error below
                initialLicenseStatus = licenseChecker.checkPlayerLicense(licenseFromServer)
                // A non-valid server license is not cached. Its status replaces the initial
                // status, so the error thrown below reflects the server license.
                if (initialLicenseStatus === LicenseChecker.LicenseStatus.VALID) {
                    licenseSource.cacheLicense(licenseFromServerToken) // Store renewal
                    return licenseFromServer
                }
            } else if (initialLicense != null && initialLicenseStatus === LicenseChecker.LicenseStatus.EXPIRED && licenseUrl == DEFAULT_LICENSE_URL + initialLicense.key) {
                // If the default license service is used, return the expired license as a dummy license
                return initialLicense.convertToDummyLicense()
            }

            // Unable to renew, throw appropriate error code
            if (initialLicenseStatus == LicenseChecker.LicenseStatus.EXPIRED) {
                throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_EXPIRED, initialLicense)
            }
        } else { // isInitialLicenseValid
            // Renewal is attempted only when the initial license is about to expire and the cache
            // does not hold one that is not about to expire. The cached entry's validity is not
            // checked here. If renewal fails, the still-valid initial license is returned.
            if (initialLicense.isAboutToExpire &&
                !(cachedLicense != null && !cachedLicense.isAboutToExpire)
            ) {
                val renewedLicense = tryRenewAndCacheLicense(licenseUrl)
                return renewedLicense ?: initialLicense
            } else {
                return initialLicense
            }
        }

        // Reached when every candidate is invalid or unavailable and none of them was reported as
        // expired.
        throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, initialLicense)
    }

    /**
     * A null candidate is an error. A null source description returns the candidate with no
     * renewal or status check.
     */
    @Throws(LicenseException::class)
    suspend fun selectSourceLicense(
        candidate: LicenseData?,
        sourceDescription: SourceDescription?,
    ): LicenseData {
        var licenseCandidate = candidate
        if (licenseCandidate == null) {
            throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, null)
        }
        if (sourceDescription == null) {
            return licenseCandidate
        }

        // Renew source license if about to expire
        if (licenseCandidate.isAboutToExpire) {
            var licenseUrl = playerConfig.getLicenseUrl()
            // The default license url is used when no license url is provided, reconstruct url to retrieve license from
            if (licenseUrl == null || licenseUrl.isEmpty()) {
                // The URL is rebuilt the same way player selection does, using the candidate's
                // key.
                licenseUrl = DEFAULT_LICENSE_URL + licenseCandidate.key
            }
            val renewedLicense = tryRenewAndCacheLicense(licenseUrl)
            if (renewedLicense != null) {
                // The candidate is replaced only by a renewed license that checked VALID.
                // Otherwise the original is checked below.
                licenseCandidate = renewedLicense
            }
        }

        // Verify license state
        var sourceLicenseStatus = licenseChecker.checkPlayerLicense(licenseCandidate)

        // The general status is checked before the source check, so an expired license reports
        // LICENSE_EXPIRED and not LICENSE_INVALID_SOURCE.
        if (sourceLicenseStatus === LicenseChecker.LicenseStatus.INVALID) {
            throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, licenseCandidate)
        } else if (sourceLicenseStatus === LicenseChecker.LicenseStatus.EXPIRED) {
            throw LicenseException.buildFromErrorCode(
                ErrorCode.LICENSE_EXPIRED,
                licenseCandidate
            )
        }

        // Verify if license can be used for the provided source.
        sourceLicenseStatus = licenseChecker.checkPlayerLicenseForSource(
            licenseCandidate,
            sourceDescription
        )
        if (sourceLicenseStatus == LicenseChecker.LicenseStatus.INVALID) {
            throw LicenseException.buildFromErrorCode(
                ErrorCode.LICENSE_INVALID_SOURCE,
                licenseCandidate
            )
        } else {
            return licenseCandidate
        }
    }
}
