/*
 * These are the values of LicenseOrRequest.type, telling the receiver which field the builder
 * filled.
 */
@file:JvmName("NativeContentProtectionIntegrationBuilderKt")

package com.valsafen.android.core.player.drm

internal const val TYPE_REQUEST = "request"
internal const val TYPE_LICENSE = "license"
internal const val TYPE_CERTIFICATE = "certificate"
