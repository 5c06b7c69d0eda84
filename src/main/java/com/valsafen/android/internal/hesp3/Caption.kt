/*
 * Serializable caption record with a nullable label, encoded under a serial name in the hesp
 * package rather than hesp3.
 */
package com.valsafen.android.internal.hesp3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valsafen.android.internal.hesp.Caption")
data class Caption(val channel: Int, val language: String, val label: String?)
