package com.valsafen.android.internal.analytics2

import com.google.gson.annotations.SerializedName

/**
 * Each state's SerializedName string is its lowercase name, kept apart from the constant name.
 */
enum class Visibility {
    @SerializedName("visible") VISIBLE,
    @SerializedName("hidden") HIDDEN,
}
