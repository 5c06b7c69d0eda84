package com.valsafen.android.internal.analytics2

import serialization.CmcdKey

/**
 * Each state's CmcdKey string is its lowercase name, kept apart from the constant name.
 */
enum class Visibility {
    @CmcdKey("visible") VISIBLE,
    @CmcdKey("hidden") HIDDEN,
}
