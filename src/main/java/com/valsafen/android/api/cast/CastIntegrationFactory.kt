package com.valsafen.android.api.cast

import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.internal.cast.chromecast.ChromecastIntegration
import com.valsafen.android.internal.config.ValsaFenConfigImpl
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.integration.IntegrationFactory

object CastIntegrationFactory : IntegrationFactory {

    /**
     * Creates the Chromecast integration of a view, with the [CastStrategy] that the player's config
     * gives for [IntegrationType.CAST] (MANUAL when it gives none).
     */
    override fun createIntegration(valsafenView: ValsaFenView): Integration {
        val config = (valsafenView.player as PlayerImpl).config as ValsaFenConfigImpl
        val strategy = config.getIntegrationConfiguration(IntegrationType.CAST) as? CastStrategy
        return ChromecastIntegration(valsafenView.context, strategy ?: CastStrategy.MANUAL)
    }
}
