package com.brabevel.ui.map.models

import com.brabevel.core.configuration.ThemeConfiguration
import com.brabevel.core.management.Pointr
import com.brabevel.core.util.ColorVariant
import com.brabevel.core.util.extensions.toSurfaceColorVariants
import com.brabevel.core.util.extensions.toThemeColorVariants

/**
 * This class represents a PointrView theme. Theme defines visual elements of a PointrView floor map.
 * There are 7 color variables that can be set for a theme, and they can be set by HEX color values.
 * Constants for initialization are static values in this class.
 *
 * @constructor Creates a theme instance.
 * @param themeColor the theme color. #346DF1 by default.
 * @param foregroundColor the foreground (or font) color. #17191C by default.
 * @param backgroundColor the background color. #FFFFFF by default.
 * @param successColor the success color. #28CC7A by default.
 * @param alertColor the alert color. #FAB735 by default.
 * @param dangerColor the danger color. #E43458 by default.
 * @param infoColor the info color. #42A5D7 by default.
 *
 * @see ColorVariant
 *
 */
class PTRTheme {

    companion object {
        const  val DEFAULT_THEME_COLOR = "#346DF1"
        const val DEFAULT_FOREGROUND_COLOR = "#17191C"
        const val DEFAULT_BACKGROUND_COLOR = "#FFFFFF"
        const val DEFAULT_SUCCESS_COLOR = "#28CC7A"
        const val DEFAULT_ALERT_COLOR = "#FAB735"
        const val DEFAULT_DANGER_COLOR = "#E43458"
        const val DEFAULT_INFO_COLOR = "#42A5D7"
        /**
         * These default variants are parsed once, when the companion is first loaded, and then
         * shared.
         */
        val defaultThemeColor = DEFAULT_THEME_COLOR.toThemeColorVariants(defaultColorString = DEFAULT_THEME_COLOR)
        val defaultForegroundColor = DEFAULT_FOREGROUND_COLOR.toSurfaceColorVariants(defaultColorString = DEFAULT_FOREGROUND_COLOR)
        val defaultBackgroundColor = DEFAULT_BACKGROUND_COLOR.toSurfaceColorVariants(defaultColorString = DEFAULT_BACKGROUND_COLOR)
        val defaultSuccessColor = DEFAULT_SUCCESS_COLOR.toThemeColorVariants(defaultColorString = DEFAULT_SUCCESS_COLOR)
        val defaultAlertColor = DEFAULT_ALERT_COLOR.toThemeColorVariants(defaultColorString = DEFAULT_ALERT_COLOR)
        val defaultDangerColor = DEFAULT_DANGER_COLOR.toThemeColorVariants(defaultColorString = DEFAULT_DANGER_COLOR)
        val defaultInfoColor = DEFAULT_INFO_COLOR.toThemeColorVariants(defaultColorString = DEFAULT_INFO_COLOR)

        /**
         * Represents the default theme for a PointrView floor map.
         *
         * @see PTRTheme
         */
        val defaultTheme: PTRTheme = PTRTheme(
                DEFAULT_THEME_COLOR,
                DEFAULT_FOREGROUND_COLOR,
                DEFAULT_BACKGROUND_COLOR,
                DEFAULT_SUCCESS_COLOR,
                DEFAULT_ALERT_COLOR,
                DEFAULT_DANGER_COLOR,
                DEFAULT_INFO_COLOR)


    }

    /**
     * This is read again on every getter call that has no override. A change to the global theme
     * configuration therefore shows on the next read, and the value is null until Pointr is
     * available.
     */
    val configuration: ThemeConfiguration? get() = Pointr.getPointr()?.configurationManager?.globalConfiguration?.themeConfiguration

    /**
     * A null field means the color was never set: the getter then uses the configuration value, or
     * else the constant. Nothing shown resets a field to null once a setter has run.
     */
    private var _themeColor: ColorVariant? = null
    /**
     * Represents a theme color variant.
     */
    val themeColor: ColorVariant
        get() {
            // The explicit cast is needed because Kotlin will not smart-cast a mutable property
            // after a null check.
            if (_themeColor != null) return _themeColor as ColorVariant
            // Without an override, the string is parsed again on every read, so nothing from the
            // configuration is cached.
            return (configuration?.themeColor ?: DEFAULT_THEME_COLOR).toThemeColorVariants(defaultColorString = DEFAULT_THEME_COLOR)
        }

    private var _foregroundColor: ColorVariant? = null
    /**
     * Represents a foreground color variant.
     */
    val foregroundColor: ColorVariant
        get() {
            if (_foregroundColor != null) return _foregroundColor as ColorVariant
            return (configuration?.foregroundColor ?:DEFAULT_FOREGROUND_COLOR).toSurfaceColorVariants(defaultColorString = DEFAULT_FOREGROUND_COLOR)
        }

    private var _backgroundColor: ColorVariant? = null
    /**
     * Represents a background color variant.
     */
    val backgroundColor: ColorVariant
        get() {
            if (_backgroundColor != null) return _backgroundColor as ColorVariant
            return (configuration?.backgroundColor ?: DEFAULT_BACKGROUND_COLOR).toSurfaceColorVariants(defaultColorString = DEFAULT_BACKGROUND_COLOR)
        }

    private var _successColor: ColorVariant? = null
    /**
     * Represents a success color variant.
     */
    val successColor: ColorVariant
        get() {
            if (_successColor != null) return _successColor as ColorVariant
            return (configuration?.successColor ?: DEFAULT_SUCCESS_COLOR).toThemeColorVariants(defaultColorString = DEFAULT_SUCCESS_COLOR)
        }

    private var _alertColor: ColorVariant? = null
    /**
     * Represents a alert color variant.
     */
    val alertColor: ColorVariant
        get() {
            if (_alertColor != null) return _alertColor as ColorVariant
            return (configuration?.alertColor ?: DEFAULT_ALERT_COLOR).toThemeColorVariants(defaultColorString = DEFAULT_ALERT_COLOR)
        }

    private var _dangerColor: ColorVariant? = null
    /**
     * Represents a danger color variant.
     */
    val dangerColor: ColorVariant
        get() {
            if (_dangerColor != null) return _dangerColor as ColorVariant
            return (configuration?.dangerColor ?: DEFAULT_DANGER_COLOR).toThemeColorVariants(defaultColorString = DEFAULT_DANGER_COLOR)
        }

    private var _infoColor: ColorVariant? = null
    /**
     * Represents a info color variant.
     */
    val infoColor: ColorVariant
        get() {
            if (_infoColor != null) return _infoColor as ColorVariant
            return DEFAULT_INFO_COLOR.toThemeColorVariants(defaultColorString = DEFAULT_INFO_COLOR)
        }

    /**
     * All overrides stay null here, so each color follows the global configuration where it is
     * set. A bare PTRTheme() resolves to this constructor, not to the one with all-default
     * parameters.
     */
    constructor()

    /**
     * Every color is set from the arguments, so instances made this way, including defaultTheme,
     * never consult the configuration. At least one argument must be passed to pick this
     * constructor.
     */
    constructor(themeColor: String = DEFAULT_THEME_COLOR,
                foregroundColor: String = DEFAULT_FOREGROUND_COLOR,
                backgroundColor: String = DEFAULT_BACKGROUND_COLOR,
                successColor: String = DEFAULT_SUCCESS_COLOR,
                alertColor: String = DEFAULT_ALERT_COLOR,
                dangerColor: String = DEFAULT_DANGER_COLOR,
                infoColor: String = DEFAULT_INFO_COLOR) : this() {
        // Each setter overwrites one override, so the order of these calls does not matter.
        setThemeColor(themeColor)
        setForegroundColor(foregroundColor)
        setBackgroundColor(backgroundColor)
        setSuccessColor(successColor)
        setAlertColor(alertColor)
        setDangerColor(dangerColor)
        setInfoColor(infoColor)
    }

    /**
     * The parsed variant is stored once here; later reads return it without parsing again.
     */
    fun setThemeColor(colorString: String) {
        this._themeColor = colorString.toThemeColorVariants(defaultColorString = DEFAULT_THEME_COLOR)
    }

    fun setForegroundColor(colorString: String) {
        this._foregroundColor = colorString.toSurfaceColorVariants(defaultColorString = DEFAULT_FOREGROUND_COLOR)
    }

    fun setBackgroundColor(colorString: String) {
        this._backgroundColor = colorString.toSurfaceColorVariants(defaultColorString = DEFAULT_BACKGROUND_COLOR)
    }

    fun setSuccessColor(colorString: String) {
        this._successColor = colorString.toThemeColorVariants(defaultColorString = DEFAULT_SUCCESS_COLOR)
    }

    fun setAlertColor(colorString: String) {
        this._alertColor = colorString.toThemeColorVariants(defaultColorString = DEFAULT_ALERT_COLOR)
    }

    fun setDangerColor(colorString: String) {
        this._dangerColor = colorString.toThemeColorVariants(defaultColorString = DEFAULT_DANGER_COLOR)
    }

    fun setInfoColor(colorString: String) {
        this._infoColor = colorString.toThemeColorVariants(defaultColorString = DEFAULT_INFO_COLOR)
    }
}
