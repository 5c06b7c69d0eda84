package com.valsafen.android.core.jsenv

import android.app.Application

/**
 * Facts about the device platform, taken from the application it runs in.
 */
class PlatformHelper(private val application: Application)
