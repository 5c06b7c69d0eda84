package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings

/**
 * Configuration used for the creation and behaviour of the Google IMA integration
 *
 * @property imaSdkSettings The [ImaSdkSettings] handed to the Google IMA SDK. Defaults to a fresh instance from [ImaSdkFactory].
 */
public data class GoogleImaConfiguration(val imaSdkSettings: ImaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()) {}
