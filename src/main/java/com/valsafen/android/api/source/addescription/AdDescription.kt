package com.valsafen.android.api.source.addescription

import com.valsafen.android.api.source.AdIntegration

/**
 * An ad that a source description schedules; each ad integration has its own subclass.
 */
abstract class AdDescription(val integration: AdIntegration)
