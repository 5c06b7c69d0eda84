package com.valsafen.android.internal.flow

import android.content.Context
import android.util.AttributeSet
import com.valsafen.android.api.ValsaFenConfig

/**
 * The configuration a view plays with: the one it was built with, or the default one for a view
 * inflated from a layout.
 */
object ConfigResolver {
    @JvmStatic
    fun getConfig(context: Context, config: ValsaFenConfig?, attrs: AttributeSet?): ValsaFenConfig {
        return config ?: ValsaFenConfig.Builder().build()
    }
}
