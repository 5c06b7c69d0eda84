package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.internal.ads.ima.GoogleImaIntegrationImpl
import com.valsafen.android.internal.integration.IntegrationFactory
import com.valsafen.android.internal.contentplayer.PlayerImpl

object GoogleImaIntegrationFactory : IntegrationFactory {

    /**
     * Creates an instance of the Google IMA integration.
     * @param valsafenView The ValsaFenView instance to attach the Google IMA integration to.
     * @return a Google IMA integration.
     */
    @JvmStatic
    public fun createGoogleImaIntegration(valsafenView: ValsaFenView): GoogleImaIntegration {
        // The hard cast to PlayerImpl throws ClassCastException if the view's player is any other
        // Player implementation.
        val googleImaConfiguration = (valsafenView.player as PlayerImpl).config.googleImaConfiguration;
        // With no configuration set on the player config, defaults apply, with fresh IMA SDK
        // settings.
        return createGoogleImaIntegration(valsafenView, googleImaConfiguration ?: GoogleImaConfiguration())
    }

    /**
     * IntegrationFactory entry point. The configuration comes from the player config, as above.
     */
    override fun createIntegration(valsafenView: ValsaFenView): GoogleImaIntegration {
        return createGoogleImaIntegration(valsafenView)
    }

    /**
     * Creates an instance of the Google IMA integration.
     * @param valsafenView The ValsaFenView instance to attach the Google IMA integration to.
     * @param googleImaConfiguration The Google IMA configuration.
     */
    @JvmStatic
    public fun createGoogleImaIntegration(valsafenView: ValsaFenView, googleImaConfiguration: GoogleImaConfiguration): GoogleImaIntegration {
        return GoogleImaIntegrationImpl(valsafenView, googleImaConfiguration)
    }
}
