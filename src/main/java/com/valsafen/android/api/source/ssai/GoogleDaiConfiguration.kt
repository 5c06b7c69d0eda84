package com.valsafen.android.api.source.ssai

/**
 * A stream served through Google Dynamic Ad Insertion, on demand or live.
 */
abstract class GoogleDaiConfiguration(val availabilityType: StreamType) : SsaiDescription(SsaiIntegration.GOOGLE_DAI)
