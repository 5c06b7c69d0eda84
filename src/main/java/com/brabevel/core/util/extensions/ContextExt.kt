/*
 * Context helpers that query system services: connectivity, power, accessibility and package
 * features. They also tint drawables. All of them look up services through the reified getService
 * cast.
 */
package com.brabevel.core.util.extensions

import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.DeadSystemException
import android.os.PowerManager
import android.view.accessibility.AccessibilityManager
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.brabevel.core.nativecore.wrappers.Plog

fun Context.getDrawableWithTintColor(@DrawableRes drawableResId: Int, @ColorInt tintColor: Int): Drawable? {
    // Returns null when the resource cannot be loaded. The tint is set on the
    // DrawableCompat-wrapped instance, but the original reference is what gets returned.
    val drawable: Drawable? = ContextCompat.getDrawable(this, drawableResId)
    if (drawable != null) {
        val wrapDrawable: Drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapDrawable, tintColor)
    }
    return drawable
}

internal inline fun <reified T> Context.getService(serviceName: String) =
    this.getSystemService(serviceName) as T

fun Context.isInternetAvailable(): Boolean {
    return try {
        val connectivityManager = getService<ConnectivityManager>("connectivity")
        val networkInfo = connectivityManager.activeNetwork
        // Returns true whenever any active network exists. Its capabilities are not inspected.
        networkInfo != null
    } catch (e:  DeadSystemException) {
        Plog.e("DeadSystemException occurred while checking network connectivity: $e")
        false
    } catch (e: Exception) {
        Plog.e("Exception occurred while checking network connectivity: $e")
        false
    }
}

fun Context.isScreenInteractive() = getService<PowerManager>("power").isInteractive

fun Context.isScreenReaderOn(): Boolean {
    val accessibilityManager = getService<AccessibilityManager>("accessibility")

    if (!accessibilityManager.isEnabled) {
        return false
    }

    // Returns true only when accessibility is on and at least one enabled service gives spoken
    // feedback.
    return accessibilityManager
        .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
        .isNotEmpty()
}

@SuppressLint("UnsupportedChromeOsFeature")
fun Context.missingSystemFeature(name: String): Boolean =
    !packageManager.hasSystemFeature(name)
