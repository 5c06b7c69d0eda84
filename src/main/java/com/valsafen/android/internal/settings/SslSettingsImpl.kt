package com.valsafen.android.internal.settings

import android.content.Context
import com.valsafen.android.api.settings.SslSettings

/**
 * SSL settings shared by all players of the application.
 */
internal class SslSettingsImpl(private val context: Context) : SslSettings
