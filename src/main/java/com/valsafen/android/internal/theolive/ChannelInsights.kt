/*
 * Carries the nullable insights switch that Publication.insights refers to.
 */
package com.valsafen.android.internal.theolive

internal data class ChannelInsights(
    val enabled: Boolean?
)
