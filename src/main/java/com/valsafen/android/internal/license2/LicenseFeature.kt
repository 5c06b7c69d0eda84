/*
 * Features a license can grant, each tied to the string that checkFeatureLicense looks for in the
 * license's features list. fromId searches linearly and returns null for an unknown id. getAllIds
 * lists the ids in declaration order, and the dummy license uses that list to grant every feature.
 */
package com.valsafen.android.internal.license2

import com.google.gson.annotations.SerializedName

internal enum class LicenseFeature(
    val id: String
) {
    @SerializedName("hesp")
    HESP("hesp"),
    @SerializedName("multiview")
    MULTIVIEW("multiview"),
    @SerializedName("theoads")
    THEOADS("theoads");


    companion object {
        fun fromId(id: String): LicenseFeature? {
            return LicenseFeature.values().find{ feature ->
                feature.id == id
            }
        }

        fun getAllIds(): List<String> {
            return LicenseFeature.values().map {
                it.id
            }
        }
    }
}
