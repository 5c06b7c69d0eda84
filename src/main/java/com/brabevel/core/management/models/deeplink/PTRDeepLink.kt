/*
 * Wraps a deep link that native code parses and keeps behind a CppSharedPtr, and turns its fields
 * into a map widget action. The String constructor passes the URL to getDeepLink0 for parsing.
 * Each property getter then reads its field again through a JNI call on the shared pointer, so no
 * parsed value is cached in Kotlin. Identifier getters combine an external and an internal string
 * into one PTRIdentifier, preferring the external one. getActionWithResult checks the token,
 * action text, site and action kind in order, then hands off to calculateActionInternal, which
 * picks an action from whichever fields are present.
 */
package com.brabevel.core.management.models.deeplink

import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess
import com.brabevel.core.util.models.PTRBaseError
import com.brabevel.core.util.models.PTRResult
import com.brabevel.core.util.models.error.ErrorCause

/**
 * Holds only the native pointer and the URL string it was built from; every parsed field stays on
 * the native side and is fetched on demand.
 */
@JniAccess(method = ["constructor"], source = ["PTRDeepLink.cpp"])
class PTRDeepLink {

    companion object {
        /**
         * The companion initializer runs during static class initialization, so the library is
         * loaded before getDeepLink0 is evaluated in the String constructor's delegation call.
         */
        init {
            Pointr.loadLibrary()
        }

        /**
         * Static because it must run before any instance exists: its result is the argument passed
         * to the internal constructor.
         */
        @JvmStatic
        private external fun getDeepLink0(baseUrl: String): CppSharedPtr
    }

    /**
     * Exposed as a plain Java field so code outside Kotlin can read the pointer without a getter;
     * every external getter below receives it explicitly.
     */
    @JvmField
    val cppSharedPtr: CppSharedPtr

    /**
     * Set only by the String constructor; an instance built from an existing pointer keeps the
     * empty default, and no getter in this class reads it.
     */
    var url: String = ""
        private set

    /**
     * Wraps a native deep link object that already exists, without parsing any URL.
     */
    internal constructor(cppSharedPtr: CppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr
    }

    init {
        // Runs on every construction; by then the companion initializer has already loaded the
        // library once at class initialization.
        Pointr.loadLibrary()
    }

    /**
     * The native parse happens first, as the delegation argument, and the URL is stored only after
     * the pointer has been assigned.
     */
    constructor(url: String) : this(getDeepLink0(url)) {
        this.url = url
    }

    /**
     * Collapses every failure to null; call getActionWithResult to learn which ErrorCause stopped
     * the link.
     */
    val action: PTRMapWidgetAction?
        get() = getActionWithResult().getOrNull()

    /**
     * The checks run in a fixed order and the first failure wins. For example, a link with a token
     * but a blank action reports DeepLinkNoAction even if its site is also missing.
     */
    fun getActionWithResult(): PTRResult<PTRMapWidgetAction> {
        if (!isValid) {
            return PTRResult.failure(PTRBaseError(ErrorCause.DeepLinkInvalidToken))
        }

        if (urlAction.isBlank()) {
            return PTRResult.failure(PTRBaseError(ErrorCause.DeepLinkNoAction))
        }

        // A local copy allows the smart cast below and avoids a second round of native reads for
        // the same two strings.
        val siteIdentifier = siteIdentifier
        if (siteIdentifier == null || !siteIdentifier.isValid()) {
            return PTRResult.failure(PTRBaseError(ErrorCause.DeepLinkNoSite))
        }

        // Any exception from parsing the action text, not only a specific type, is reported as
        // DeepLinkUnidentifiedAction.
        val actionType = try {
            PTRMapWidgetUrlAction.getActionFromString(urlAction)
        } catch (e: Exception) {
            return PTRResult.failure(PTRBaseError(ErrorCause.DeepLinkUnidentifiedAction))
        }

        // A Maps action is only accepted when the action reads exactly "map" or "maps"
        if (actionType == PTRMapWidgetUrlAction.Maps &&
            !urlAction.equals("map", ignoreCase = true) &&
            !urlAction.equals("maps", ignoreCase = true)) {
            return PTRResult.failure(PTRBaseError(ErrorCause.DeepLinkUnidentifiedAction))
        }

        // Once the site check has passed, the shown branches return null only for a Car action
        // without a building, which is reported here as DeepLinkNoDestination.
        val action = calculateActionInternal()
        return if (action == null) {
            PTRResult.failure(PTRBaseError(ErrorCause.DeepLinkNoDestination))
        } else {
            PTRResult.success(action)
        }
    }

    /**
     * Reads the site and parses the action text again on its own, without relying on the caller's
     * values. For Maps it tries, in order, a POI, a category, a building with level or
     * coordinates, and finally the site.
     */
    private fun calculateActionInternal(): PTRMapWidgetAction? {
        if (siteIdentifier?.isValid() != true) return null
        // The let only binds a non-null name; an absent or invalid site has already returned null
        // above.
        siteIdentifier?.let { siteIdentifier ->
            when (PTRMapWidgetUrlAction.getActionFromString(urlAction)) {
                PTRMapWidgetUrlAction.Maps -> {
                    // A POI takes priority over every other Maps field, so a link carrying both a
                    // POI and a category focuses the POI.
                    poiIdentifier?.let { poiIdentifier ->
                        return PTRMapWidgetFocusAction(PTRMapWidgetPoiLocation(siteIdentifier, poiIdentifier))
                    }

                    // category is a non-null String, so the let only scopes it; an empty category
                    // falls through to the building checks.
                    category.let { category ->
                        if (category.isNotEmpty()) {
                            return PTRMapWidgetCategoryAction(
                                site = PTRMapWidgetSiteLocation(siteIdentifier),
                                categoryName = category
                            )
                        }
                    }

                    // Worked cases: building B with level 2 and an invalid latitude gives a level
                    // location; an invalid level gives a building location whatever the
                    // coordinates are; no building gives a site focus.
                    return buildingIdentifier?.let { buildingIdentifier ->
                        if (levelIndex != PositioningTypes.INVALID_INTEGER) {
                            // Either coordinate equal to the INVALID_FLOAT sentinel widened to
                            // Double drops to a level location, so native code must return exactly
                            // that widened value for an absent coordinate.
                            if (latitude == PositioningTypes.INVALID_FLOAT.toDouble() || longitude == PositioningTypes.INVALID_FLOAT.toDouble()) {
                                PTRMapWidgetFocusAction(PTRMapWidgetLevelLocation(siteIdentifier, buildingIdentifier, levelIndex))
                            } else {
                                PTRMapWidgetFocusAction(PTRMapWidgetCoordinateLocation(siteIdentifier, buildingIdentifier, levelIndex, latitude, longitude))
                            }
                        } else {
                            PTRMapWidgetFocusAction(PTRMapWidgetBuildingLocation(siteIdentifier, buildingIdentifier))
                        }
                    } ?: PTRMapWidgetFocusAction(PTRMapWidgetSiteLocation(siteIdentifier))
                }
                // Wayfinding picks its route from the combination of POIs and full source and
                // destination locations present in the link.
                PTRMapWidgetUrlAction.Wayfinding -> {
                    val srcPoiIdentifier = srcPoiIdentifier
                    val dstPoiIdentifier = destPoiIdentifier

                    val isSrcLocationValid = isSourceLocationValid
                    val isDstLocationValid = isDestinationLocationValid

                    // When both POIs are present, the result is a static POI-to-POI route and any
                    // source or destination coordinates are ignored.
                    if (srcPoiIdentifier != null && dstPoiIdentifier != null) {
                        return PTRMapWidgetStaticWayfindingAction(
                            poiSource = PTRMapWidgetPoiLocation(siteIdentifier, srcPoiIdentifier),
                            poiDestination = PTRMapWidgetPoiLocation(siteIdentifier, dstPoiIdentifier)
                        )
                    } else if (!isSrcLocationValid && srcPoiIdentifier == null) {
                        // Reached when the link gives no source at all, neither a POI nor a
                        // complete location; only a destination is built, and destination
                        // coordinates are preferred over a destination POI.
                        return if (isDstLocationValid) {
                            val dstBuildingIdentifier = destBuildingIdentifier
                            // This guards the smart cast. The building is read again from native
                            // code here rather than reused from isDestinationLocationValid.
                            if (dstBuildingIdentifier == null) {
                                Plog.e("Destination building identifier is required")
                                return PTRMapWidgetFocusAction(PTRMapWidgetSiteLocation(siteIdentifier))
                            }
                            PTRMapWidgetWayfindingAction(PTRMapWidgetCoordinateLocation(
                                siteIdentifier, dstBuildingIdentifier, destLevelIndex, destLatitude, destLongitude))
                        } else if (dstPoiIdentifier != null) {
                            // A destination POI is used only when the destination coordinates are
                            // incomplete.
                            PTRMapWidgetWayfindingAction(
                                PTRMapWidgetPoiLocation(siteIdentifier, dstPoiIdentifier))
                        } else {
                            // Neither destination form is usable, so the action falls back to
                            // focusing the site.
                            Plog.e("Please enter all of the required fields for the destination in your deep link. (destBuildingIdentifier, destLevelIndex, destLatitude, destLongitude). You can use [isDestinationLocationValid] function to confirm its validity.")
                            PTRMapWidgetFocusAction(PTRMapWidgetSiteLocation(siteIdentifier))
                        }
                    } else {
                        // Reached when some source is given but the two-POI case does not apply.
                        // For example, valid source coordinates plus a destination POI give a site
                        // focus, not a route.
                        Plog.e("Please enter all of the required fields in your deep link. You can use [isDestinationLocationValid] function to confirm its validity.")
                        return PTRMapWidgetFocusAction(PTRMapWidgetSiteLocation(siteIdentifier))
                    }
                }
                // A level location needs both a valid level and a building; if either is missing,
                // the action marks the car at the site.
                PTRMapWidgetUrlAction.Mcar -> {
                    val buildingIdentifier = buildingIdentifier
                    return if (levelIndex != PositioningTypes.INVALID_INTEGER && buildingIdentifier != null) {
                        Plog.i("Focusing on level: $levelIndex, building: ${buildingIdentifier.identifier}, site: ${siteIdentifier.identifier}")
                        PTRMapWidgetMarkMyCarAction(PTRMapWidgetLevelLocation(siteIdentifier, buildingIdentifier, levelIndex))
                    } else {
                        Plog.i("No level index or building identifier provided. Focusing on site: ${siteIdentifier.identifier}")
                        PTRMapWidgetMarkMyCarAction(PTRMapWidgetSiteLocation(siteIdentifier))
                    }
                }
                // A missing building returns null, which getActionWithResult reports as
                // DeepLinkNoDestination.
                PTRMapWidgetUrlAction.Car -> {
                    val buildingIdentifier = buildingIdentifier
                    if (buildingIdentifier == null) {
                        Plog.e("Building identifier is required for Car action")
                        return null
                    }
                    return PTRMapWidgetShowMyCarAction(
                        PTRMapWidgetLevelLocation(siteIdentifier, buildingIdentifier, levelIndex)
                    )
                }
            }
        }
        // Reached only if the second siteIdentifier read gives null, because the let block is then
        // skipped.
        return null
    }

    /**
     * isValid depends on this value, so every validity check costs a native call.
     */
    val token: String
        get() = getToken0(cppSharedPtr)

    private external fun getToken0(cppSharedPtr: CppSharedPtr): String

    val language: String
        get() = getLanguage0(cppSharedPtr)

    private external fun getLanguage0(cppSharedPtr: CppSharedPtr): String

    /**
     * This raw action text is read several times during getActionWithResult, and each read is a
     * separate native call.
     */
    val urlAction: String
        get() = getUrlAction0(cppSharedPtr)

    private external fun getUrlAction0(cppSharedPtr: CppSharedPtr): String

    val siteExternalIdentifier: String
        get() = getSiteExternalIdentifier0(cppSharedPtr)

    private external fun getSiteExternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    val siteInternalIdentifier: String
        get() = getSiteInternalIdentifier0(cppSharedPtr)

    private external fun getSiteInternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    // The external identifier wins over the internal one; blank values and the nil UUID count as missing
    val siteIdentifier: PTRIdentifier?
        get() {
            // Example: an external value of "" and an internal value of "abc" give
            // PTRIdentifier("abc", false). The second argument is true only when the external
            // string was chosen.
            var externalIdentifier: String? = siteExternalIdentifier
            if (externalIdentifier.isNullOrBlank() || externalIdentifier == "00000000-0000-0000-0000-000000000000")
                externalIdentifier = null
            var internalIdentifier: String? = siteInternalIdentifier
            if (internalIdentifier.isNullOrBlank() || internalIdentifier == "00000000-0000-0000-0000-000000000000")
                internalIdentifier = null
            return when {
                externalIdentifier != null -> PTRIdentifier(externalIdentifier, true)
                internalIdentifier != null -> PTRIdentifier(internalIdentifier, false)
                else -> null
            }
        }

    val buildingExternalIdentifier: String
        get() = getBuildingExternalIdentifier0(cppSharedPtr)

    private external fun getBuildingExternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    val buildingInternalIdentifier: String
        get() = getBuildingInternalIdentifier0(cppSharedPtr)

    private external fun getBuildingInternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    /**
     * Resolved with the same external-first rule and blank or nil-UUID filtering as the site
     * identifier.
     */
    val buildingIdentifier: PTRIdentifier?
        get() {
            var externalIdentifier: String? = buildingExternalIdentifier
            if (externalIdentifier.isNullOrBlank() || externalIdentifier == "00000000-0000-0000-0000-000000000000")
                externalIdentifier = null
            var internalIdentifier: String? = buildingInternalIdentifier
            if (internalIdentifier.isNullOrBlank() || internalIdentifier == "00000000-0000-0000-0000-000000000000")
                internalIdentifier = null
            return when {
                externalIdentifier != null -> PTRIdentifier(externalIdentifier, true)
                internalIdentifier != null -> PTRIdentifier(internalIdentifier, false)
                else -> null
            }
        }

    /**
     * Callers treat PositioningTypes.INVALID_INTEGER as meaning that no level was given.
     */
    val levelIndex: Int
        get() = getLevelIndex0(cppSharedPtr)

    private external fun getLevelIndex0(cppSharedPtr: CppSharedPtr): Int

    val category: String
        get() = getCategory0(cppSharedPtr)

    private external fun getCategory0(cppSharedPtr: CppSharedPtr): String

    /**
     * Compared against INVALID_FLOAT widened to Double to detect a missing coordinate.
     */
    val latitude: Double
        get() = getLatitude0(cppSharedPtr)

    private external fun getLatitude0(cppSharedPtr: CppSharedPtr): Double

    val longitude: Double
        get() = getLongitude0(cppSharedPtr)

    private external fun getLongitude0(cppSharedPtr: CppSharedPtr): Double

    val poiExternalIdentifier: String
        get() = getPoiExternalIdentifier0(cppSharedPtr)

    private external fun getPoiExternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    val poiInternalIdentifier: String
        get() = getPoiInternalIdentifier0(cppSharedPtr)

    private external fun getPoiInternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    /**
     * Same resolution rule as the site identifier; in the Maps branch a non-null result overrides
     * the category and building fields.
     */
    val poiIdentifier: PTRIdentifier?
        get() {
            var externalIdentifier: String? = poiExternalIdentifier
            if (externalIdentifier.isNullOrBlank() || externalIdentifier == "00000000-0000-0000-0000-000000000000")
                externalIdentifier = null
            var internalIdentifier: String? = poiInternalIdentifier
            if (internalIdentifier.isNullOrBlank() || internalIdentifier == "00000000-0000-0000-0000-000000000000")
                internalIdentifier = null
            return when {
                externalIdentifier != null -> PTRIdentifier(externalIdentifier, true)
                internalIdentifier != null -> PTRIdentifier(internalIdentifier, false)
                else -> null
            }
        }

    val srcBuildingExternalIdentifier: String
        get() = getSrcBuildingExternalIdentifier0(cppSharedPtr)

    private external fun getSrcBuildingExternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    val srcBuildingInternalIdentifier: String
        get() = getSrcBuildingInternalIdentifier0(cppSharedPtr)

    private external fun getSrcBuildingInternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    /**
     * Same external-first resolution, applied to the source building fields.
     */
    val srcBuildingIdentifier: PTRIdentifier?
        get() {
            var externalIdentifier: String? = srcBuildingExternalIdentifier
            if (externalIdentifier.isNullOrBlank() || externalIdentifier == "00000000-0000-0000-0000-000000000000")
                externalIdentifier = null
            var internalIdentifier: String? = srcBuildingInternalIdentifier
            if (internalIdentifier.isNullOrBlank() || internalIdentifier == "00000000-0000-0000-0000-000000000000")
                internalIdentifier = null
            return when {
                externalIdentifier != null -> PTRIdentifier(externalIdentifier, true)
                internalIdentifier != null -> PTRIdentifier(internalIdentifier, false)
                else -> null
            }
        }

    /**
     * Checked against INVALID_INTEGER only inside isSourceLocationValid.
     */
    val srcLevelIndex: Int
        get() = getSrcLevelIndex0(cppSharedPtr)

    private external fun getSrcLevelIndex0(cppSharedPtr: CppSharedPtr): Int

    val srcLatitude: Double
        get() = getSrcLatitude0(cppSharedPtr)

    private external fun getSrcLatitude0(cppSharedPtr: CppSharedPtr): Double

    val srcLongitude: Double
        get() = getSrcLongitude0(cppSharedPtr)

    private external fun getSrcLongitude0(cppSharedPtr: CppSharedPtr): Double

    val srcPoiExternalIdentifier: String
        get() = getSrcPoiExternalIdentifier0(cppSharedPtr)

    private external fun getSrcPoiExternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    val srcPoiInternalIdentifier: String
        get() = getSrcPoiInternalIdentifier0(cppSharedPtr)

    private external fun getSrcPoiInternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    /**
     * Same resolution rule; with the destination POI, it decides whether Wayfinding builds a
     * static POI-to-POI route.
     */
    val srcPoiIdentifier: PTRIdentifier?
        get() {
            var externalIdentifier: String? = srcPoiExternalIdentifier
            if (externalIdentifier.isNullOrBlank() || externalIdentifier == "00000000-0000-0000-0000-000000000000")
                externalIdentifier = null
            var internalIdentifier: String? = srcPoiInternalIdentifier
            if (internalIdentifier.isNullOrBlank() || internalIdentifier == "00000000-0000-0000-0000-000000000000")
                internalIdentifier = null
            return when {
                externalIdentifier != null -> PTRIdentifier(externalIdentifier, true)
                internalIdentifier != null -> PTRIdentifier(internalIdentifier, false)
                else -> null
            }
        }

    val isSourceLocationValid: Boolean
        get() {
            // All five checks must pass, including a resolvable site; a source POI does not count
            // toward this value.
            return siteIdentifier != null &&
                    srcBuildingIdentifier != null &&
                    srcLevelIndex != PositioningTypes.INVALID_INTEGER &&
                    srcLatitude != PositioningTypes.INVALID_FLOAT.toDouble() &&
                    srcLongitude != PositioningTypes.INVALID_FLOAT.toDouble()
        }

    val destBuildingExternalIdentifier: String
        get() = getDestBuildingExternalIdentifier0(cppSharedPtr)

    private external fun getDestBuildingExternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    val destBuildingInternalIdentifier: String
        get() = getDestBuildingInternalIdentifier0(cppSharedPtr)

    private external fun getDestBuildingInternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    /**
     * Same external-first resolution, applied to the destination building fields.
     */
    val destBuildingIdentifier: PTRIdentifier?
        get() {
            var externalIdentifier: String? = destBuildingExternalIdentifier
            if (externalIdentifier.isNullOrBlank() || externalIdentifier == "00000000-0000-0000-0000-000000000000")
                externalIdentifier = null
            var internalIdentifier: String? = destBuildingInternalIdentifier
            if (internalIdentifier.isNullOrBlank() || internalIdentifier == "00000000-0000-0000-0000-000000000000")
                internalIdentifier = null
            return when {
                externalIdentifier != null -> PTRIdentifier(externalIdentifier, true)
                internalIdentifier != null -> PTRIdentifier(internalIdentifier, false)
                else -> null
            }
        }

    /**
     * Passed unchecked into the coordinate location once isDestinationLocationValid has already
     * rejected INVALID_INTEGER.
     */
    val destLevelIndex: Int
        get() = getDestLevelIndex0(cppSharedPtr)

    private external fun getDestLevelIndex0(cppSharedPtr: CppSharedPtr): Int

    val destLatitude: Double
        get() = getDestLatitude0(cppSharedPtr)

    private external fun getDestLatitude0(cppSharedPtr: CppSharedPtr): Double

    val destLongitude: Double
        get() = getDestLongitude0(cppSharedPtr)

    private external fun getDestLongitude0(cppSharedPtr: CppSharedPtr): Double

    val destPoiExternalIdentifier: String
        get() = getDestPoiExternalIdentifier0(cppSharedPtr)

    private external fun getDestPoiExternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    val destPoiInternalIdentifier: String
        get() = getDestPoiInternalIdentifier0(cppSharedPtr)

    private external fun getDestPoiInternalIdentifier0(cppSharedPtr: CppSharedPtr): String

    /**
     * Same resolution rule; used as the destination only when the destination coordinates are
     * incomplete.
     */
    val destPoiIdentifier: PTRIdentifier?
        get() {
            var externalIdentifier: String? = destPoiExternalIdentifier
            if (externalIdentifier.isNullOrBlank() || externalIdentifier == "00000000-0000-0000-0000-000000000000")
                externalIdentifier = null
            var internalIdentifier: String? = destPoiInternalIdentifier
            if (internalIdentifier.isNullOrBlank() || internalIdentifier == "00000000-0000-0000-0000-000000000000")
                internalIdentifier = null
            return when {
                externalIdentifier != null -> PTRIdentifier(externalIdentifier, true)
                internalIdentifier != null -> PTRIdentifier(internalIdentifier, false)
                else -> null
            }
        }

    val isDestinationLocationValid: Boolean
        get() {
            // Mirrors isSourceLocationValid for the destination fields and likewise ignores the
            // destination POI.
            return siteIdentifier != null &&
                    destBuildingIdentifier != null &&
                    destLevelIndex != PositioningTypes.INVALID_INTEGER &&
                    destLatitude != PositioningTypes.INVALID_FLOAT.toDouble() &&
                    destLongitude != PositioningTypes.INVALID_FLOAT.toDouble()
        }

    val isJoystickEnabled: Boolean
        get() = isJoystickEnabled0(cppSharedPtr)

    private external fun isJoystickEnabled0(cppSharedPtr: CppSharedPtr): Boolean

    val isAccessibilityOn: Boolean
        get() = isAccessibilityOn0(cppSharedPtr)

    private external fun isAccessibilityOn0(cppSharedPtr: CppSharedPtr): Boolean

    val isValid: Boolean
        get() = token.isNotBlank()

}
