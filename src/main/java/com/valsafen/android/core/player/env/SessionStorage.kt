/*
 * Exposes named string properties for the session by forwarding each call unchanged to an internal
 * SessionStorage created from the Application; setProperty passes a null value straight through.
 */
package com.valsafen.android.core.player.env

import android.app.Application

class SessionStorage constructor(
    application: Application
) {

    private val storage = com.valsafen.android.internal.data.SessionStorage(application)

    fun clearAll() = storage.clearAll()

    fun clearProperty(propertyName: String) = storage.clearProperty(propertyName)

    fun getProperty(propertyName: String): String? = storage.getProperty(propertyName)

    fun setProperty(propertyName: String, value: String?) = storage.setProperty(propertyName, value)

}
