/*
 * Mutable holder for the current license, null until one is assigned.
 */
package com.valsafen.android.internal.license2

internal class LicenseHolder(var license: LicenseData? = null)
