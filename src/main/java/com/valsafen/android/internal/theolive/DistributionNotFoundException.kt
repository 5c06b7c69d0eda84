package com.valsafen.android.internal.theolive

/**
 * No discovery URL knows the distribution, or it could not be fetched.
 */
class DistributionNotFoundException : Exception("Distribution not found")
