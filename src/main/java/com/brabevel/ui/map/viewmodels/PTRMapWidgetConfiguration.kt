/*
 * Holds the switches and resources that configure a map widget, and carries them between Android
 * components as a Parcelable. Plain Boolean flags default to enabled, except the joystick, blue
 * dot animations and texture mode. Several settings keep a nullable backing field, and their
 * getters fall back to the Pointr global configuration when nothing was set locally, so the value
 * read can change as that configuration changes. The companion factories start from the defaults
 * and switch groups of features off. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so any added or moved field needs both edited together.
 */
package com.brabevel.ui.map.viewmodels

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRMapAnimationType
import com.brabevel.core.management.models.PTRParams
import com.brabevel.ui.map.models.PTRTheme
import com.brabevel.ui.map.views.PTRMapWidgetDisplaySpecs

class PTRMapWidgetConfiguration() : Parcelable {

    var isSearchEnabled = true
    var isRouteSummaryEnabled = true
    var isRouteHeaderViewEnabled = true
    var isRouteFooterViewEnabled = true
    var isBuildingLevelSelectorEnabled = true
    var isLoadingViewEnabled = true
    var isWayfindingEnabled = true
    var isPoiDetailViewEnabled = true
    var isExitButtonEnabled = true
    var isLocationIndicatorButtonEnabled = true
    var isToastMessagesEnabled = true
    var isJoystickEnabled = false
    var isPositioningEnabled = true
    var isMapTrackingModeButtonEnabled = true

    var isMapTrackingModeHandlerEnabled = true

    var onBoardingConfiguration = PTRMapOnBoardingConfiguration()
    var ptrMapWidgetDisplaySpecs: PTRMapWidgetDisplaySpecs = PTRMapWidgetDisplaySpecs()
    var theme = PTRTheme()
    var navigationHeaderUserIcon : Int? = null
    var navigationHeaderDestinationIcon : Int? = null
    var isSplashScreenEnabled : Boolean? = null
    var isOnboardingEnabled : Boolean? = null
    /**
     * Null means no local choice was made; the getter then defers to the global user interface
     * configuration.
     */
    private var shouldFocusOnFirstUserPositionSet : Boolean? = null
    var shouldFocusOnFirstUserPosition : Boolean
        get() {
            // An explicit local value, true or false, always wins over the global configuration.
            shouldFocusOnFirstUserPositionSet?.let { return it }

            val userInterfaceConfiguration = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration
            // Falls back to true when any link is null, for example when getPointr() returns null
            // because Pointr is not available yet.
            return userInterfaceConfiguration?.shouldFocusOnFirstUserPosition ?: true
        }
        set(value) {
            shouldFocusOnFirstUserPositionSet = value
        }
    var isInfoButtonEnabled : Boolean? = null
    var isBlueDotAnimationsEnabled : Boolean = false
    var isTextureModeEnabled : Boolean = false
    /**
     * Follows the same local-then-global pattern, but the final fallback is false.
     */
    private var _isMarkMyCarEnabled: Boolean? = null
    var isMarkMyCarEnabled: Boolean
        get() {
            _isMarkMyCarEnabled?.let {
                return it
            }
            return Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.isMarkMyCarEnabled ?: false
        }
        set(value) {
            _isMarkMyCarEnabled = value
        }
    private var _isQuickAccessEnabled: Boolean? = null
    var isQuickAccessEnabled: Boolean
        get() {
            _isQuickAccessEnabled?.let {
                return it
            }
            // Quick access needs two things: the global search-categories flag and a non-empty POI
            // category list. For example, if the flag is true but categories is null or empty, the
            // result is false.
            var quickAccessEnabled = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.isSearchCategoriesEnabled ?: false
            if (quickAccessEnabled) {
                // The POI manager is only consulted when the global flag is already true.
                quickAccessEnabled = Pointr.getPointr()?.poiManager?.categories.isNullOrEmpty().not()
            }

            return quickAccessEnabled
        }
        set(value) {
            _isQuickAccessEnabled = value
        }

    private var _isAppBannerEnabled: Boolean? = null
    var isAppBannerEnabled: Boolean
        get() {
            _isAppBannerEnabled?.let {
                return it
            }
            // Falls back to the banner configuration's Android flag, and to false if Pointr or
            // that configuration is missing.
            return Pointr.getPointr()?.configurationManager?.globalConfiguration?.bannerConfiguration?.androidShouldDisplayBanner?:false
        }
        set(value) {
            _isAppBannerEnabled = value
        }
    /**
     * Written with writeValue and read back with a non-null cast, so this must not be null when
     * parcelled.
     */
    var animationType = PTRMapAnimationType.flyOver
    var sdkParams : PTRParams? = null

    companion object{
        @JvmStatic
        fun defaultConfiguration(): PTRMapWidgetConfiguration {
            return PTRMapWidgetConfiguration()
        }

        @JvmStatic
        fun mapOnlyConfiguration(): PTRMapWidgetConfiguration {
            // Hides search, the route views, the level selector, the loading view, POI details and
            // the tracking-mode button. Positioning and wayfinding stay enabled.
            return PTRMapWidgetConfiguration().apply {
                isSearchEnabled = false
                isRouteSummaryEnabled = false
                isBuildingLevelSelectorEnabled = false
                isLoadingViewEnabled = false
                isPoiDetailViewEnabled = false
                isRouteHeaderViewEnabled = false
                isRouteFooterViewEnabled = false
                isMapTrackingModeButtonEnabled  = false
            }
        }

        @JvmStatic
        fun positioningDisabledConfiguration(): PTRMapWidgetConfiguration {
            // Turning positioning off also turns off wayfinding, the route views and both
            // tracking-mode controls, since these depend on a user position.
            return PTRMapWidgetConfiguration().apply {
                isPositioningEnabled = false
                isWayfindingEnabled = false
                isRouteSummaryEnabled = false
                isMapTrackingModeButtonEnabled  = false
                isMapTrackingModeHandlerEnabled = false
                isRouteHeaderViewEnabled = false
                isRouteFooterViewEnabled = false
            }
        }

        @JvmStatic
        fun wayfindingDisabledConfiguration(): PTRMapWidgetConfiguration {
            // Unlike the positioning preset, this keeps positioning and the tracking-mode controls
            // on and removes only routing UI.
            return PTRMapWidgetConfiguration().apply {
                isWayfindingEnabled = false
                isRouteSummaryEnabled = false
                isRouteHeaderViewEnabled = false
                isRouteFooterViewEnabled = false
            }
        }

        
        @JvmField
        val CREATOR = object : Parcelable.Creator<PTRMapWidgetConfiguration> {
            override fun createFromParcel(parcel: Parcel): PTRMapWidgetConfiguration {
                return PTRMapWidgetConfiguration(parcel)
            }

            override fun newArray(size: Int): Array<PTRMapWidgetConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }

    
    /**
     * Starts from the defaults set by the primary constructor, then overwrites each field in write
     * order. Each flag is one byte, and any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this() {
        isSearchEnabled = parcel.readByte() != 0.toByte()
        isRouteSummaryEnabled = parcel.readByte() != 0.toByte()
        isRouteHeaderViewEnabled = parcel.readByte() != 0.toByte()
        isRouteFooterViewEnabled = parcel.readByte() != 0.toByte()
        isBuildingLevelSelectorEnabled = parcel.readByte() != 0.toByte()
        isLoadingViewEnabled = parcel.readByte() != 0.toByte()
        isWayfindingEnabled = parcel.readByte() != 0.toByte()
        isPoiDetailViewEnabled = parcel.readByte() != 0.toByte()
        isExitButtonEnabled = parcel.readByte() != 0.toByte()
        isLocationIndicatorButtonEnabled = parcel.readByte() != 0.toByte()
        isJoystickEnabled = parcel.readByte() != 0.toByte()
        isPositioningEnabled = parcel.readByte() != 0.toByte()
        isMapTrackingModeButtonEnabled  = parcel.readByte() != 0.toByte()
        // writeValue records null or a boxed Int, and the as? cast keeps an unset icon as null.
        navigationHeaderUserIcon  = parcel.readValue(Int::class.javaPrimitiveType!!.classLoader) as? Int
        navigationHeaderDestinationIcon  = parcel.readValue(Int::class.javaPrimitiveType!!.classLoader) as? Int
        // API 33 added a type-checked readParcelable; older releases use the class-loader-only
        // overload. The !! throws if null was stored in this slot.
        if(Build.VERSION.SDK_INT >= 33){
            onBoardingConfiguration = parcel.readParcelable(PTRMapOnBoardingConfiguration::class.javaObjectType.classLoader, PTRMapOnBoardingConfiguration::class.java)!!
            ptrMapWidgetDisplaySpecs = parcel.readParcelable(PTRMapWidgetDisplaySpecs::class.javaObjectType.classLoader, PTRMapWidgetDisplaySpecs::class.java)!!
        }else{
            onBoardingConfiguration = parcel.readParcelable(PTRMapOnBoardingConfiguration::class.javaObjectType.classLoader)!!
            ptrMapWidgetDisplaySpecs = parcel.readParcelable(PTRMapWidgetDisplaySpecs::class.javaObjectType.classLoader)!!
        }
        
        // These three nullable flags keep null across the parcel, so "not set" stays
        // distinguishable from false.
        isSplashScreenEnabled = parcel.readValue(Boolean::class.javaPrimitiveType!!.classLoader) as? Boolean
        isOnboardingEnabled = parcel.readValue(Boolean::class.javaPrimitiveType!!.classLoader) as? Boolean
        isInfoButtonEnabled  = parcel.readValue(Boolean::class.javaPrimitiveType!!.classLoader) as? Boolean
        isBlueDotAnimationsEnabled = parcel.readByte() != 0.toByte()
        isTextureModeEnabled = parcel.readByte() != 0.toByte()
        // The backing fields are read here, not the getters. An unset value arrives as null, and
        // the receiver's getter then resolves it against its own global configuration.
        _isMarkMyCarEnabled  = parcel.readValue(Boolean::class.javaPrimitiveType!!.classLoader) as? Boolean
        _isQuickAccessEnabled  = parcel.readValue(Boolean::class.javaPrimitiveType!!.classLoader) as? Boolean
        _isAppBannerEnabled  = parcel.readValue(Boolean::class.javaPrimitiveType!!.classLoader) as? Boolean
        animationType = parcel.readValue(PTRMapAnimationType::class.java.classLoader) as PTRMapAnimationType
        // sdkParams is nullable, and readParcelable returns null when a null was written in this
        // slot.
        sdkParams = if (Build.VERSION.SDK_INT >= 33) parcel.readParcelable(PTRParams::class.java.classLoader, PTRParams::class.java) else parcel.readParcelable(PTRParams::class.java.classLoader)
    }

    /**
     * Order and encoding must mirror the Parcel constructor exactly: bytes for plain flags,
     * writeValue for nullable values, and writeParcelable for nested objects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isSearchEnabled) 1 else 0)
        parcel.writeByte(if (isRouteSummaryEnabled) 1 else 0)
        parcel.writeByte(if (isRouteHeaderViewEnabled) 1 else 0)
        parcel.writeByte(if (isRouteFooterViewEnabled) 1 else 0)
        parcel.writeByte(if (isBuildingLevelSelectorEnabled) 1 else 0)
        parcel.writeByte(if (isLoadingViewEnabled) 1 else 0)
        parcel.writeByte(if (isWayfindingEnabled) 1 else 0)
        parcel.writeByte(if (isPoiDetailViewEnabled) 1 else 0)
        parcel.writeByte(if (isExitButtonEnabled) 1 else 0)
        parcel.writeByte(if (isLocationIndicatorButtonEnabled) 1 else 0)
        parcel.writeByte(if (isJoystickEnabled) 1 else 0)
        parcel.writeByte(if (isPositioningEnabled) 1 else 0)
        parcel.writeByte(if (isMapTrackingModeButtonEnabled) 1 else 0)
        parcel.writeValue(navigationHeaderUserIcon)
        parcel.writeValue(navigationHeaderDestinationIcon)
        parcel.writeParcelable(onBoardingConfiguration, flags)
        parcel.writeParcelable(ptrMapWidgetDisplaySpecs, flags)
        parcel.writeValue(isSplashScreenEnabled)
        parcel.writeValue(isOnboardingEnabled)
        parcel.writeValue(isInfoButtonEnabled)
        parcel.writeByte(if (isBlueDotAnimationsEnabled) 1 else 0)
        parcel.writeByte(if (isTextureModeEnabled) 1 else 0)
        // Writes the raw backing fields so that only locally chosen values travel and global
        // fallbacks are resolved again on the other side.
        parcel.writeValue(_isMarkMyCarEnabled)
        parcel.writeValue(_isQuickAccessEnabled)
        parcel.writeValue(_isAppBannerEnabled)
        parcel.writeValue(animationType)
        // Passes flags through so the nested Parcelable sees the same write context.
        parcel.writeParcelable(sdkParams, flags)
    }

    override fun describeContents(): Int {
        // Zero declares that the parcel holds no file descriptors or other special objects.
        return 0
    }
}
