package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * This class gives information about the user interface configuration.
 * <p>
 * You can get an instance of this class via {@link Configuration#getUserInterfaceConfiguration()}
 */
public class UserInterfaceConfiguration extends ConfigurationSection
{
    /**
     * Protected, so instances come from Configuration or from subclasses such as
     * MutableUserInterfaceConfiguration.
     */
    protected UserInterfaceConfiguration(CppSharedPtr cppConfigurationSection)
    {
        super(cppConfigurationSection);
    }

    /**
     * The period of accessibility announcements.
     *
     * @return A float value
     */
    public float getAccessibilityAnnouncePeriod()
    {
        // Every getter reads its key from the native section on each call. Nothing on the Java
        // side checks that a key exists, so each string must match the native name exactly.
        return getFloat("accessibilityAnnouncePeriod");
    }

    /**
     * The URL to the application logo.
     *
     * @return A string value
     */
    public String getAppLogoUrl()
    {
        return getString("appLogoUrl");
    }

    /**
     * Indicates whether the category symbol theme is enabled.
     * <p>Refers to {@link com.brabevel.core.configuration.UserInterfaceConfiguration#getCategorySymbolFrame()}
     *
     * @return A boolean value
     */
    public boolean getIsCategorySymbolThemeEnabled()
    {
        // This flag is meant to be read together with getCategorySymbolFrame.
        return getBoolean("isCategorySymbolThemeEnabled");
    }


    /**
     * Determines if the search categories should be displayed or not.
     *
     * @return A boolean value
     */
    public boolean getIsSearchCategoriesEnabled()
    {
        return getBoolean("isSearchCategoriesEnabled");
    }

    /**
     * Indicates whether or not the splash screen is enabled for the SDK.
     *
     * @return A boolean value
     */
    public boolean getIsSplashScreenEnabledForSdk()
    {
        return getBoolean("isSplashScreenEnabledForSdk");
    }


    /**
     * The category symbol frame.
     * <p>Refers to {@link com.brabevel.core.configuration.UserInterfaceConfiguration#getIsCategorySymbolThemeEnabled()}
     *
     * @return An integer value
     */
    public int getCategorySymbolFrame()
    {
        // A raw integer code. No mapping to named frames is applied here.
        return getInteger("categorySymbolFrame");
    }

    /**
     * The distance unit type.
     *
     * @return An integer value
     */
    public int getDistanceUnit()
    {
        // A raw integer code. Nothing converts it to a named unit or checks its range on this
        // side.
        return getInteger("distanceUnit");
    }

    /**
     * Determines if the dynamic minimum zoom level is enabled.
     *
     * @return A boolean value
     */
    public boolean getEnableDynamicMinimumZoomLevel()
    {
        // MutableUserInterfaceConfiguration can change this value at runtime through the same key.
        return getBoolean("enableDynamicMinimumZoomLevel");
    }

    /**
     * Determines if the screen dimming is disabled during wayfinding.
     *
     * @return A boolean value
     */
    public boolean getDisableScreenDimDuringWayfinding()
    {
        // MutableUserInterfaceConfiguration can change this value at runtime, so callers should
        // re-read it instead of caching it.
        return getBoolean("disableScreenDimDuringWayfinding");
    }


    /**
     * The animation heading for the fly over.
     *
     * @return A float value
     */
    public float getFlyOverAnimationHeading()
    {
        return getFloat("flyOverAnimationHeading");
    }

    /**
     * The animation duration for the fly over.
     *
     * @return A float value
     */
    public float getFlyOverAnimationDuration()
    {
        return getFloat("flyOverAnimationDuration");
    }

    /**
     * The tilt angle for the fly over.
     *
     * @return A float value
     */
    public float getFlyOverTiltAngle()
    {
        return getFloat("flyOverTiltAngle");
    }

    /**
     * The URL to the info page.
     *
     * @return A string value
     */
    public String getInfoPageUrl()
    {
        return getString("infoPageUrl");
    }

    /**
     * Indicates whether or not the info button is enabled.
     *
     * @return A boolean value
     */
    public boolean getIsInfoButtonEnabled()
    {
        return getBoolean("isInfoButtonEnabled");
    }

    /**
     * Determines if mark my car is enabled.
     *
     * @return A boolean value
     */
    public boolean getIsMarkMyCarEnabled()
    {
        return getBoolean("isMarkMyCarEnabled");
    }

    /**
     * Determines if offline maps are enabled.
     *
     * @return A boolean value
     */
    public boolean getIsOfflineMapsEnabled()
    {
        return getBoolean("isOfflineMapsEnabled");
    }

    /**
     * Indicates whether or not the onboarding is enabled for the SDK.
     *
     * @return A boolean value
     */
    public boolean getIsOnboardingEnabledForSdk()
    {
        return getBoolean("isOnboardingEnabledForSdk");
    }

    /**
     * Determines whether or not the rating popup is enabled.
     * <p>Refers to {@link com.brabevel.core.configuration.AnalyticsConfiguration#getRateExperienceShowUseTimeRequired()}.
     *
     * @return A boolean value
     */
    public boolean getIsRatingPopupEnabled()
    {
        // This flag is meant to be read together with AnalyticsConfiguration's use-time
        // requirement.
        return getBoolean("isRatingPopupEnabled");
    }

    /**
     * The tilt angle for the quick access.
     *
     * @return A float value
     */
    public float getQuickAccessTiltAngle()
    {
        return getFloat("quickAccessTiltAngle");
    }

    /**
     * The default zoom level for positioning.
     *
     * @return A float value
     */
    public float getDefaultPositionZoomLevel()
    {
        // Float getters return the native double narrowed to float, so exact equality tests
        // against configured values may fail.
        return getFloat("defaultPositionZoomLevel");
    }

    /**
     * The default zoom level for outdoor positioning.
     *
     * @return A float value
     */
    public float getDefaultOutdoorPositionZoomLevel()
    {
        return getFloat("defaultOutdoorPositionZoomLevel");
    }

    /**
     * The user interface categories.
     *
     * @return A string value
     */
    public String getUserInterface_categories()
    {
        // The underscore in this method name mirrors the key verbatim. The method can be renamed,
        // but the key string must stay as it is.
        return getString("userInterface_categories");
    }


    /**
     * The distance threshold for a disconnected indoor route.
     * <p>Refers to {@link com.brabevel.core.configuration.UserInterfaceConfiguration#getDisconnectedOutdoorRouteDistanceThreshold()}.
     *
     * @return A float value
     */
    public float getDisconnectedIndoorRouteDistanceThreshold()
    {
        // The indoor and outdoor thresholds are separate keys and are never derived from each
        // other.
        return getFloat("disconnectedIndoorRouteDistanceThreshold");
    }

    /**
     * The distance threshold for a disconnected outdoor route.
     * <p>Refers to {@link UserInterfaceConfiguration#getDisconnectedIndoorRouteDistanceThreshold()}.
     *
     * @return A float value
     */
    public float getDisconnectedOutdoorRouteDistanceThreshold()
    {
        return getFloat("disconnectedOutdoorRouteDistanceThreshold");
    }

    /**
     * The route direction threshold.
     *
     * @return A float value
     */
    public float getRouteDirectionThreshold()
    {
        return getFloat("routeDirectionThreshold");
    }


    /**
     * The turn back angle threshold.
     *
     * @return A float value
     */
    public float getTurnBackAngleThreshold()
    {
        return getFloat("turnBackAngleThreshold");
    }

    /**
     * The minimum zoom level.
     * <p>Refers to {@link UserInterfaceConfiguration#getEnableDynamicMinimumZoomLevel()}
     *
     * @return A float value
     */
    public float getMinimumZoomLevel()
    {
        // MutableUserInterfaceConfiguration can change this value. Nothing keeps it at or below
        // getMaximumZoomLevel.
        return getFloat("minimumZoomLevel");
    }

    /**
     * The maximum zoom level.
     *
     * @return A float value
     */
    public float getMaximumZoomLevel()
    {
        // Writable through MutableUserInterfaceConfiguration, with no check against the minimum.
        return getFloat("maximumZoomLevel");
    }

    /**
     * The warning threshold for mark my car.
     *
     * @return A float value
     */
    public float getMarkMyCarWarningThreshold()
    {
        return getFloat("markMyCarWarningThreshold");
    }


    /**
     * Whether the focus is set to the user's first position.
     *
     * @return A boolean value
     */
    public boolean getShouldFocusOnFirstUserPosition()
    {
        return getBoolean("shouldFocusOnFirstUserPosition");
    }

    /**
     * Determines whether or not the theme color is used for the navigation header.
     *
     * @return A boolean value
     */
    public boolean getShouldUseThemeColorForNavigationHeader()
    {
        return getBoolean("shouldUseThemeColorForNavigationHeader");
    }

    /**
     * The URL to the privacy policy.
     *
     * @return A string value
     */
    public String getPrivacyPolicyUrl()
    {
        return getString("privacyPolicyUrl");
    }

    /**
     * The support e-mail address.
     *
     * @return A string value
     */
    public String getSupportEmail()
    {
        return getString("supportEmail");
    }

    /**
     * The URL to the terms and conditions.
     *
     * @return A string value
     */
    public String getTermsAndConditionsUrl()
    {
        return getString("termsAndConditionsUrl");
    }

    /**
     * The tilt angle for route tracking.
     *
     * @return A float value
     */
    public float getRouteTrackingTiltAngle()
    {
        return getFloat("routeTrackingTiltAngle");
    }

    /**
     * The camera angle threshold for rotational tracking.
     *
     * @return A float value
     */
    public float getRotationalTrackingCameraAngleThreshold()
    {
        return getFloat("rotationalTrackingCameraAngleThreshold");
    }


    /**
     * The color of the route.
     *
     * @return A string value
     */
    public String getRouteColor()
    {
        // Returned as a raw string. Any colour format is left to the caller to parse.
        return getString("routeColor");
    }

    /**
     * The width of the route.
     *
     * @return A float value
     */
    public float getRouteWidth()
    {
        return getFloat("routeWidth");
    }

    /**
     * Timeout for map tiles in the map widget.
     *
     * @return A float value
     */
    public float getMapWidgetMapTilesTimeout()
    {
        // The map widget timeouts are plain floats, with no unit or range applied here.
        return getFloat("mapWidgetMapTilesTimeout");
    }

    /**
     * Timeout for the map URL in the map widget.
     *
     * @return A float value
     */
    public float getMapWidgetMapUrlTimeout()
    {
        return getFloat("mapWidgetMapUrlTimeout");
    }

    /**
     * Timeout for POI data in the map widget.
     *
     * @return A float value
     */
    public float getMapWidgetPoiDataTimeout()
    {
        return getFloat("mapWidgetPoiDataTimeout");
    }

    /**
     * Timeout for position data in the map widget.
     *
     * @return A float value
     */
    public float getMapWidgetPositionDataTimeout()
    {
        return getFloat("mapWidgetPositionDataTimeout");
    }

    /**
     * Timeout for site data in the map widget.
     *
     * @return A float value
     */
    public float getMapWidgetSiteDataTimeout()
    {
        return getFloat("mapWidgetSiteDataTimeout");
    }

    /**
     * Timeout for wayfinding data in the map widget.
     *
     * @return A float value
     */
    public float getMapWidgetWayfindingDataTimeout()
    {
        return getFloat("mapWidgetWayfindingDataTimeout");
    }

    /**
     * Time the map widget waits for an indoor position during wayfinding.
     *
     * @return A float value
     */
    public float getMapWidgetWayfindingWaitForIndoorPositionTime()
    {
        return getFloat("mapWidgetWayfindingWaitForIndoorPositionTime");
    }


    /**
     * The POI categories.
     *
     * @return A string value
     */
    public String getPoiCategories()
    {
        // Returned as one raw string. Any splitting into separate categories is left to the
        // caller.
        return getString("poiCategories");
    }

    /**
     * The color of the user location view.
     *
     * @return A string value
     */
    public String getUserLocationViewColor()
    {
        // Writable through MutableUserInterfaceConfiguration using this same key.
        return getString("userLocationViewColor");
    }
}
