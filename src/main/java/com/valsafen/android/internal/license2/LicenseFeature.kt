package com.valsafen.android.internal.license2

import b7.CmcdKey

internal enum class LicenseFeature(
    val id: String
) {
    @CmcdKey("hesp")
    HESP("hesp"),
    @CmcdKey("multiview")
    MULTIVIEW("multiview"),
    @CmcdKey("theoads")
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
