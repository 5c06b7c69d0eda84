package com.valsafen.android.api.source.ssai

/**
 * Describes the server-side ad insertion a [com.valsafen.android.api.source.TypedSource] goes
 * through; each integration has its own subclass.
 */
abstract class SsaiDescription(val integration: SsaiIntegration? = null)
