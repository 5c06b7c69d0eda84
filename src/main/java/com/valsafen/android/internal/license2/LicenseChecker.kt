/*
 * Decides whether a license, one of its features, or a media source is allowed. checkPlayerLicense
 * applies its tests in a fixed order: missing or malformed data, then supported SDK, then expiry.
 * checkPlayerLicenseForSource sends each source URL through checkSource. checkSource passes
 * non-web URLs and checks web hosts against domainsSource through matchesDomain. matchesDomain
 * tries the wildcard, an exact host, an ip-range entry and then a subdomain suffix, in that order.
 * The class holds no fields, so calls need no particular order.
 */
package com.valsafen.android.internal.license2

import android.util.Log
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.flow.LoggerImpl
import java.net.URI
import java.net.URISyntaxException
import java.util.regex.Pattern

/** Schemes of a source URL that is fetched from the web, and so must be on a licensed domain. */
private val WEB_PROTOCOLS = setOf("http", "https")

/** A licensed domain of the form `ip-range(10.0.*.*)`: the first octet, then three octets or `*`. */
private val COMPILED_IP_PATTERN: Pattern =
    Pattern.compile("^ip-range\\((\\d{1,3})\\.(\\d{1,3}|\\*)\\.(\\d{1,3}|\\*)\\.(\\d{1,3}|\\*)\\)$")

internal class LicenseChecker {

    enum class LicenseStatus { VALID, EXPIRED, INVALID }

    // Null or empty gives false; otherwise at least one of the three platform ids must be present.
    private fun hasSupportedSdk(licenseSdkIds: List<String>?) =
        !licenseSdkIds.isNullOrEmpty() && (licenseSdkIds.contains("android") || licenseSdkIds.contains("androidtv") || licenseSdkIds.contains("firetv"))

    // Both sides are epoch milliseconds, and a date equal to now still counts as valid.
    private fun isNotExpired(licenseExpirationDate: Long) =
        System.currentTimeMillis() <= licenseExpirationDate

    // A scheme-relative URL such as "//cdn.example/a.m3u8" has no scheme but is still treated as
    // web.
    private fun isWebUri(uri: URI?) =
        uri != null && (WEB_PROTOCOLS.any { it.equals(uri.scheme, ignoreCase = true) } || isNetworkUri(uri))

    private fun isNetworkUri(uri: URI?) =
        "$uri".startsWith("//")

    // The order of the branches decides the result: a license that has both no supported SDK and a
    // past date reports INVALID, not EXPIRED.
    fun checkPlayerLicense(license: LicenseData?) =
        when {
            license == null -> LicenseStatus.INVALID
            !license.isValid() -> LicenseStatus.INVALID
            !hasSupportedSdk(license.sdks) -> LicenseStatus.INVALID
            !isNotExpired(license.expirationDate) -> LicenseStatus.EXPIRED
            else -> LicenseStatus.VALID
        }

    // A null features list gives INVALID, because the safe call yields null and null is not equal
    // to true.
    fun checkFeatureLicense(license: LicenseData, feature: LicenseFeature): LicenseStatus {
        return if(license.features?.contains(feature.id) == true) {
            LicenseStatus.VALID
        } else LicenseStatus.INVALID
    }

    fun checkPlayerLicenseForSource(license: LicenseData, sourceDescription: SourceDescription?) : LicenseStatus {
        // Only an exact "*" entry is caught here; an entry with spaces such as " * " is still
        // accepted later by matchesDomain, which trims it.
        if (sourceDescription == null || license.domainsSource.isEmpty() || license.domainsSource.contains("*")) {
            return LicenseStatus.VALID;
        }
        // all stops at the first source that is not VALID, and an empty sources list gives VALID.
        return sourceDescription.sources.all {
            val sourceLicenseStatus = checkSource(license, it.src)
            sourceLicenseStatus == LicenseStatus.VALID
        }.let { valid ->
            if (valid) LicenseStatus.VALID else LicenseStatus.INVALID
        }
    }

    private fun checkSource(license: LicenseData, sourceUrl: String): LicenseStatus {
        try {
            val sourceUri = URI(sourceUrl)
            if (!isWebUri(sourceUri)) {
                return LicenseStatus.VALID
            }

            for (hostname in license.domainsSource) {
                // Entries are tried in list order and the first match wins; a URI with no host
                // gives false for every entry.
                if (matchesDomain(sourceUri.host, hostname)) {
                    return LicenseStatus.VALID
                }
            }
            return LicenseStatus.INVALID
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        // Reached only after a URISyntaxException, so a source URL that cannot be parsed is
        // reported VALID.
        return LicenseStatus.VALID
    }

    private fun matchesDomain(host: String?, domain: String): Boolean {
        if (host == null) {
            return false
        }
        val cleanedDomain = domain.trim()
        if ("*" == cleanedDomain) { // Support the '*' wildcard
            return true
        }
        // Make sure the host gets recognized as matching, if the trailing dots are the only mismatch
        val cleanedHost = host.replace(Regex("\\.+$"), "")
        // The comparison is case-sensitive, and only the host has its trailing dots stripped, not
        // the domain.
        if (cleanedDomain == cleanedHost) {
            return true
        }

        // Check if this is an ip address definition
        if (cleanedDomain.startsWith("ip-range(")) {
            val ipMatcher = COMPILED_IP_PATTERN.matcher(cleanedDomain)
            try {
                if (ipMatcher.matches()) {
                    val result = ipMatcher.toMatchResult()
                    if (result.groupCount() == 4) {
                        val ipStart = result.group(1)
                        val octet1 = octetPattern(result.group(2))
                        val octet2 = octetPattern(result.group(3))
                        val octet3 = octetPattern(result.group(4))
                        val ipPattern = "^$ipStart\\.$octet1\\.$octet2\\.$octet3$"
                        val pattern = Pattern.compile(ipPattern)
                        // A well-formed ip-range entry returns here whether or not it matches;
                        // only entries that fail COMPILED_IP_PATTERN go on to the suffix check.
                        return pattern.matcher(cleanedHost).matches()
                    }
                }
            } catch (e: Exception) {
                // A regex error is logged only when the tag is enabled, and the code then falls
                // through to the suffix check.
                if (LoggerImpl.isTagEnabled("THEO_License")) {
                    // Error during regex handling
                    val msg = "Error while checking ip-range domain: ${e.message}"
                    android.util.Log.e("THEO_License", msg)
                    LoggerImpl.dispatchLog(android.util.Log.ERROR, "THEO_License", msg)
                }
            }
        }

        // Check if the given domain ends with something similar to '.example.com'
        return cleanedHost.endsWith(".$cleanedDomain")
    }

    // The wildcard group matches the values 0 to 255, including forms with leading zeros such as
    // "007"; a literal octet is inserted into the regex unchanged.
    private fun octetPattern(octetText: String): String {
        return if ("*" == octetText) {
            "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)"
        } else {
            octetText
        }
    }
}
