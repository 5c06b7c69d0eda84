package com.valsafen.android.internal.theolive

/**
 * The distribution was found but has been deleted.
 */
class DeletedDistributionException : Exception("Distribution deleted")
