/*
 * Makes map labels on some symbol layers show the device's language where the map data has a name
 * for it. It reads the default locale and builds one fallback expression, then applies it to each
 * qualifying symbol layer of an already loaded style.
 */
package com.brabevel.ui.map.helpers.extensions

import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.ui.map.models.isCustomLayer
import com.brabevel.ui.map.models.isPTRLayer
import java.util.Locale
import org.maplibre.android.maps.Style
import org.maplibre.android.plugins.localization.LocalizationPlugin
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer

internal fun LocalizationPlugin.setPTRMapLanguage(style: Style) {
    // Returns early with a warning and leaves every layer untouched, so the call must be repeated
    // once the style has finished loading.
    if (!style.isFullyLoaded) {
        Plog.w("Style is not fully loaded. Cannot set locale.")
        return
    }
    val deviceLocale = Locale.getDefault()
    val deviceLocaleTag = deviceLocale.toString()
    // For the locale "en_US" the language is "en", which gives the property names "name_en" and
    // "name_en_US".
    val deviceLanguage = deviceLocaleTag.split("_").firstOrNull() ?: deviceLocale.language
    val deviceLangProp = "name_$deviceLanguage"
    val deviceTagProp = "name_$deviceLocaleTag"
    // Coalesce takes the first non-null value: the full locale name first, then the language-only
    // name, then plain "name".
    val coalescedTextExpression = Expression.coalesce(
        Expression.get(deviceTagProp),
        Expression.get(deviceLangProp),
        Expression.get("name")
    )
    style.layers.forEach { layer ->
        if (layer.id == "symbol_transitions_ptr") return@forEach
        if (!layer.isPTRLayer) return@forEach
        if (layer.isCustomLayer) return@forEach

        if (layer is SymbolLayer) {
            // Only text fields that are already expressions are replaced; layers with constant
            // text keep it.
            if (layer.textField.isExpression) {
                layer.setProperties(PropertyFactory.textField(coalescedTextExpression))
            }
        }
    }
}
