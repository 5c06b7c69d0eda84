/*
 * Defines each reportable error cause with a numeric code, a message template and an owning
 * category, and turns them into user-facing codes and messages. getErrorCode joins the category
 * code, the cause code and an optional ErrorIntent code with dots. For example,
 * PathManagerNotReady (category 4, cause 15) with SHOW_LEVEL (intent 4) yields "4.15.4", and with
 * no intent "4.15". getMessageWithPlaceholder fills the description template, and findCauseByCode
 * maps a bare cause code back to its entry.
 */
package com.brabevel.core.util.models.error

/**
 * Causes of the errors the SDK reports; each has a distinct code and the category it belongs to.
 * %s in a description is filled, in order, with the arguments given to getMessageWithPlaceholder.
 */
enum class ErrorCause(val errorCode: Int, val description: String, val errorCategory: ErrorCategory) {
    /**
     * Cause codes run from 1 to 51 with no repeats, and findCauseByCode depends on that to return
     * a single entry; renumbering changes the codes users see and any codes callers already hold.
     */
    PointrNotRunning(1, "Pointr is not running", ErrorCategory.PointrFailure),
    PointrFailedToStart(2, "Pointr failed to start", ErrorCategory.PointrFailure),
    ValidationFailed(3, "License validation failed", ErrorCategory.PointrFailure),
    RegistrationFailed(4, "Registration failed", ErrorCategory.PointrFailure),
    NoInternet(5, "No internet connection", ErrorCategory.PointrFailure),
    /**
     * A template with one %s expects one argument: CouldntFetchSite given "42" reads "Couldn't
     * fetch site 42", and given nothing it keeps the literal %s.
     */
    CouldntFetchSite(6, "Couldn't fetch site %s", ErrorCategory.DataLoadingErrors),
    CouldntFetchBuilding(7, "Couldn't fetch building %s", ErrorCategory.DataLoadingErrors),
    CouldntFetchLevel(8, "Couldn't fetch level %s", ErrorCategory.DataLoadingErrors),
    CouldntFetchPoi(9, "Couldn't fetch POI %s", ErrorCategory.DataLoadingErrors),
    CouldntFetchCategory(10, "Couldn't fetch category %s", ErrorCategory.DataLoadingErrors),
    CouldntCalculateRoute(11, "Couldn't calculate route", ErrorCategory.WayfindingFailure),
    CouldntCalculateRouteSession(12, "Couldn't calculate route session", ErrorCategory.WayfindingFailure),
    CouldntFetchRouteSession(13, "Couldn't fetch route session", ErrorCategory.WayfindingFailure),
    RouteSessionFailed(14, "Route session failed", ErrorCategory.WayfindingFailure),
    PathManagerNotReady(15, "Path manager is not ready", ErrorCategory.WayfindingFailure),
    WayFindingOnlyWorksOnSite(16, "Wayfinding only works on site", ErrorCategory.WayfindingFailure),
    NoPosition(17, "No position", ErrorCategory.BlueDotFailure),
    NoIndoorPosition(18, "No indoor position", ErrorCategory.BlueDotFailure),
    NoSiteForPosition(19, "No site for position", ErrorCategory.BlueDotFailure),
    NoBuildingForPosition(20, "No building for position", ErrorCategory.BlueDotFailure),
    NoLevelForPosition(21, "No level for position", ErrorCategory.BlueDotFailure),
    NoLevelForBuilding(22, "No level for building %s", ErrorCategory.ConfigurationErrors),
    NoBuildingZoomLevel(23, "No zoom level for building %s", ErrorCategory.ConfigurationErrors),
    /**
     * GivenSiteNull and GivenBuildingNull share InternalError, so their codes both start with 8
     * and differ only in the cause segment.
     */
    GivenSiteNull(24, "Given site is null", ErrorCategory.InternalError),
    GivenBuildingNull(25, "Given building is null", ErrorCategory.InternalError),
    LocationPermissionsNotGranted(26, "Location permissions are not granted", ErrorCategory.PermissionError),
    LocationServicesNotEnabled(27, "Location services are not enabled", ErrorCategory.PermissionError),
    AccuracyAuthorizationNotGranted(28, "Precise location is not granted", ErrorCategory.PermissionError),
    BluetoothPermissionsNotGranted(29, "Bluetooth permissions are not granted", ErrorCategory.PermissionError),
    BluetoothNotEnabled(30, "Bluetooth is not enabled", ErrorCategory.PermissionError),
    MapNotLoaded(31, "Map is not loaded", ErrorCategory.MaplibreFailure),
    MapNotRenderedFully(32, "Map is not rendered fully", ErrorCategory.MaplibreFailure),
    MapViewBindingNull(33, "Map view binding is null", ErrorCategory.InternalError),
    MapBaseUrlInvalid(34, "Map base URL is invalid: %s", ErrorCategory.ConfigurationErrors),
    MaplibreCameraError(35, "MapLibre camera error", ErrorCategory.MaplibreFailure),
    NoMaplibreStyle(36, "No MapLibre style", ErrorCategory.MaplibreFailure),
    NoStyleJsonUrl(37, "No style JSON URL", ErrorCategory.MaplibreFailure),
    LayerAlreadyExists(38, "Layer %s already exists", ErrorCategory.MaplibreFailure),
    NoQuickAccessLayer(39, "No quick access layer", ErrorCategory.MaplibreFailure),
    NoQuickAccessSource(40, "No quick access source", ErrorCategory.MaplibreFailure),
    NoRouteLayer(41, "No route layer", ErrorCategory.MaplibreFailure),
    NoRouteSource(42, "No route source", ErrorCategory.MaplibreFailure),
    NoSourceCustomFeatures(43, "No custom features source", ErrorCategory.MaplibreFailure),
    NoSourceSelected(44, "No selected source", ErrorCategory.MaplibreFailure),
    NoSourceTransitions(45, "No transitions source", ErrorCategory.MaplibreFailure),
    DeepLinkInvalidToken(46, "Deep link token is invalid", ErrorCategory.QRError),
    DeepLinkNoAction(47, "Deep link has no action", ErrorCategory.QRError),
    DeepLinkNoDestination(48, "Deep link has no destination", ErrorCategory.QRError),
    DeepLinkNoSite(49, "Deep link has no site", ErrorCategory.QRError),
    DeepLinkUnidentifiedAction(50, "Deep link action is not identified", ErrorCategory.QRError),
    /**
     * The semicolon ends the entry list and is required before the member functions that follow.
     */
    QrCodeNotComplete(51, "QR code is not complete", ErrorCategory.QRError);

    /**
     * The code shown to users: category and cause, then the intent when given, e.g. "2.15.3".
     */
    fun getErrorCode(errorIntent: ErrorIntent?): String =
        if (errorIntent != null) "${errorCategory.categoryCode}.$errorCode.${errorIntent.intentCode}"
        else "${errorCategory.categoryCode}.$errorCode"

    /**
     * Each argument in turn replaces the first remaining literal %s, since String.replaceFirst
     * with a String pattern does not use a regex. Surplus arguments are dropped silently, missing
     * ones leave %s in place, and a null argument is written as "null". With no arguments the
     * description comes back unchanged.
     */
    fun getMessageWithPlaceholder(vararg args: Any?): String =
        args.fold(description) { message, arg -> message.replaceFirst("%s", arg.toString()) }
}

/**
 * Scans every entry linearly and compares only the cause code, ignoring the category; 15 returns
 * PathManagerNotReady, while 0 or 52 returns null, so callers must handle a missing cause.
 */
fun findCauseByCode(theId: Int): ErrorCause? {
    for( error in ErrorCause.entries) {
        if(error.errorCode == theId) {
            return error
        }
    }
    return null
}
