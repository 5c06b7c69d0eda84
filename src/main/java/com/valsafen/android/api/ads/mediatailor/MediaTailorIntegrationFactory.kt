/*
 * Creates and runs the MediaTailor integration of a view. When the first entry of a source is a
 * MediaTailorSource, a coroutine on the main thread POSTs the entry's ads parameters as JSON to
 * its URL. It then reads manifestUrl from the reply and hands a copy of the source that points at
 * that manifest to the routed player below. Any other source goes straight to that player. A
 * failed session becomes an error event.
 */
package com.valsafen.android.api.ads.mediatailor

import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.mediatailor.MediaTailorSource
import com.valsafen.android.internal.contentplayer.DummyContentPlayer
import com.valsafen.android.internal.contentplayer.PlayerImpl
import com.valsafen.android.internal.contentplayer.RoutedPlayer
import com.valsafen.android.internal.events.ErrorEventImpl
import com.valsafen.android.internal.integration.IntegrationFactory
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback
import java.net.URL
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

object MediaTailorIntegrationFactory : IntegrationFactory {
    /**
     * Requires the view's player to be a PlayerImpl whose network is a DefaultNetwork, since both
     * casts throw otherwise.
     */
    override fun createIntegration(valsafenView: ValsaFenView): Integration =
        MediaTailorIntegration((valsafenView.player as PlayerImpl).network as DefaultNetwork)
}

/**
 * The MediaTailor part of a player: a MediaTailorSource's URL opens a session with its ads parameters, and the
 * session's manifest plays on the player below; any other source is passed on.
 */
internal class MediaTailorIntegration(private val network: DefaultNetwork) :
    RoutedPlayer(DummyContentPlayer()), RoutableIntegration {
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Holds the pending session request, so that the next setSource can cancel it.
     */
    private var sessionJob: Job? = null

    override fun getType(): IntegrationType = IntegrationType.AWS_MEDIATAILOR

    override fun getContentPlayer(): ContentPlayer = this

    override fun getBackingPlayer(): ContentPlayer = player

    override fun setBackingPlayer(backingPlayer: ContentPlayer) = swapPlayer(backingPlayer)

    override fun setup() {}

    override fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        // Cancelling first keeps an older session's reply from setting its manifest after a newer
        // source.
        sessionJob?.cancel()
        // Only the first entry is checked, so a null source, or one whose first entry is not
        // MediaTailor, is passed on unchanged.
        val tailorSource = source?.sources?.firstOrNull() as? MediaTailorSource
            ?: return super.setSource(source, config, callback)
        sessionJob = scope.launch {
            try {
                // Null adsParams become an empty object, which gives the body {"adsParams":{}}.
                val body = JSONObject().put("adsParams", JSONObject(tailorSource.adsParams.orEmpty())).toString()
                val request = network.createInterceptableRequest("POST", URL(tailorSource.src),
                    mapOf("Content-Type" to "application/json"), body.toByteArray())
                // use closes the request even when the status check throws.
                val answer = request.use {
                    val response = it.open()
                    if (response.status != 200) throw ValsaFenException(ErrorCode.AD_ERROR, "MediaTailor session: ${response.status}")
                    JSONObject(response.getBody().decodeToString())
                }
                // The reply's manifestUrl is resolved against the source URL: a path such as
                // /master/a.m3u8 keeps the source's scheme and host, and an absolute URL replaces
                // them. A reply without manifestUrl throws here.
                val manifestUrl = URL(URL(tailorSource.src), answer.getString("manifestUrl")).toString()
                // The new description holds only the rewritten entry, so any further entries of
                // the original list are dropped.
                super.setSource(source.copy(sources = listOf(tailorSource.copy(src = manifestUrl))), config, callback)
            } catch (exception: Exception) {
                // Cancellation from a newer setSource is rethrown, so the job ends without an
                // error event.
                if (exception is kotlinx.coroutines.CancellationException) throw exception
                // A ValsaFenException keeps its own code. Any other failure is wrapped as
                // AD_ERROR, with a fallback message when it has none.
                dispatchEvent(ErrorEventImpl(Date(), exception as? ValsaFenException
                    ?: ValsaFenException(ErrorCode.AD_ERROR, exception.message ?: "MediaTailor session failed")))
            }
        }
    }
}
