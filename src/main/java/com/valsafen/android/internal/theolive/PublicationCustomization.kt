/*
 * Carries the non-nullable autoplay flag held in Publication.customization.
 */
package com.valsafen.android.internal.theolive

internal data class PublicationCustomization(
    val autoplay: Boolean
)
