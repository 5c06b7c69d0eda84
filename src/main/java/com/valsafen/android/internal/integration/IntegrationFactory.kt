package com.valsafen.android.internal.integration

import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenView

/**
 * Creates an integration for a view; implemented by singleton objects that are looked up by
 * class name.
 */
interface IntegrationFactory {
    fun createIntegration(valsafenView: ValsaFenView): Integration
}
