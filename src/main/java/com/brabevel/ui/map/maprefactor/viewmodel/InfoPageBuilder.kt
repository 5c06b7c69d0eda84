/*
 * Builds the URL of the info web page by taking the configured base address and appending app,
 * locale, support, legal, theme colour and style values as query parameters. If the core instance,
 * the user interface configuration or the base URL is missing, createUri logs an error and returns
 * Uri.EMPTY, so callers should check for an empty Uri rather than for null.
 */
package com.brabevel.ui.map.maprefactor.viewmodel

import android.net.Uri
import com.brabevel.core.management.Pointr
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.colorIntToHslString
import com.brabevel.ui.map.views.PTRMapWidgetFragment

/**
 * Builds the info page uri from the given parameters and the user interface configuration
 */
internal data object InfoPageBuilder {
    fun createUri(
        appTitle: String,
        styleJsonUrl: String,
    ): Uri {
        val pointr = Pointr.getPointr() ?: run {
            Plog.e("Pointr is not initialized")
            return Uri.EMPTY
        }

        val userInterfaceConfiguration = pointr.configurationManager?.globalConfiguration?.userInterfaceConfiguration
            ?: run {
                Plog.e("User interface configuration is not provided")
                return Uri.EMPTY
            }

        val infoPageUrl = userInterfaceConfiguration.infoPageUrl
        // A blank value, including one made only of spaces, counts as missing.
        if (infoPageUrl.isBlank()) {
            Plog.e("Info page URL is not provided")
            return Uri.EMPTY
        }

        // Calling toString on the nullable locale gives the text null when the user manager or its
        // locale is absent, and that text is sent as lang.
        val locale = pointr.userManager?.preferredLocale.toString()

        // Colours come from the fragment's shared theme and are converted to HSL strings before
        // being added.
        val theme = PTRMapWidgetFragment.theme
        // Uri.Builder percent-encodes each value and keeps the parameters in the order they are
        // appended, after any query the base URL already has.
        return Uri.parse(infoPageUrl)
            .buildUpon()
            .appendQueryParameter("clientName", appTitle)
            .appendQueryParameter("lang", locale)
            .appendQueryParameter("supportEmail", userInterfaceConfiguration.supportEmail)
            .appendQueryParameter("logoUrl", userInterfaceConfiguration.appLogoUrl)
            .appendQueryParameter("v", "9.9.0")
            .appendQueryParameter("termsAndConditionsUrl", userInterfaceConfiguration.termsAndConditionsUrl)
            .appendQueryParameter("privacyPolicyUrl", userInterfaceConfiguration.privacyPolicyUrl)
            .appendQueryParameter("theme800", theme.themeColor.v800.colorIntToHslString())
            .appendQueryParameter("theme500", theme.themeColor.v500.colorIntToHslString())
            .appendQueryParameter("foreground100", theme.foregroundColor.v100.colorIntToHslString())
            .appendQueryParameter("foreground500", theme.foregroundColor.v500.colorIntToHslString())
            .appendQueryParameter("foreground700", theme.foregroundColor.v700.colorIntToHslString())
            .appendQueryParameter("mode", "default")
            .appendQueryParameter("platform", "android")
            .appendQueryParameter("styleJsonUrl", styleJsonUrl)
            .build()
    }
}
