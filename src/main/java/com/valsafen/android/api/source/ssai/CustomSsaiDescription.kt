package com.valsafen.android.api.source.ssai

/**
 * An SSAI description of an integration the app registers itself, known by its
 * [customIntegration] id (see [CustomSsaiDescriptionRegistry]).
 */
abstract class CustomSsaiDescription : SsaiDescription() {
    abstract val customIntegration: String
}
