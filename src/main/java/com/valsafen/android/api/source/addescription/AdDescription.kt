package com.valsafen.android.api.source.addescription

/**
 * An ad that a source description schedules; each ad integration has its own subclass.
 */
abstract class AdDescription
