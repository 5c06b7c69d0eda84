/*
 * Describes a factory for one kind of content player: canPlaySource tests a SourceDescription, and
 * createPlayer builds a ContentPlayer from the context, renderer, config, lifecycle dispatcher and
 * network; the interface itself does not tie these calls together.
 */
package com.valsafen.android.internal.player

import android.content.Context
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.contentplayer.ContentPlayerType
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.android.internal.network.DefaultNetwork
import com.valsafen.android.internal.render.PlayerRenderer

internal interface ContentPlayerFactory {
    fun getContentPlayerType(): ContentPlayerType
    fun canPlaySource(source: SourceDescription): Boolean
    fun createPlayer(
        context: Context,
        viewsHolder: PlayerRenderer,
        config: ValsaFenConfig,
        lifecycleManager: LifeCycleDispatcher,
        network: DefaultNetwork
    ): ContentPlayer
}
