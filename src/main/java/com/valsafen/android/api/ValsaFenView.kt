package com.valsafen.android.api

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.valsafen.android.api.cast.Cast
import com.valsafen.android.api.player.Player
import com.valsafen.android.internal.ValsaFenViewInternal
import com.valsafen.android.internal.fullscreen.FullScreenManager
import com.valsafen.android.internal.integrations.addAutomaticIntegrations

/**
 * The view of a player: it builds its container views and its [Player] from a [ValsaFenConfig]
 * (given, or read from the view's attributes) and adds the integrations found on the class path
 * when the configuration asks for them.
 */
class ValsaFenView : FrameLayout {
    private val viewInternal: ValsaFenViewInternal

    constructor(context: Context, config: ValsaFenConfig) : super(context) {
        viewInternal = ValsaFenViewInternal(this, context, null, config)
        addIntegrations()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        viewInternal = ValsaFenViewInternal(this, context, attrs, null)
        addIntegrations()
    }

    private fun addIntegrations() {
        if (viewInternal.config.isAutoIntegrations()) {
            addAutomaticIntegrations()
        }
    }

    val player: Player
        get() = viewInternal.player

    val cast: Cast
        get() = viewInternal.cast

    val fullScreenManager: FullScreenManager
        get() = viewInternal.fullscreenManager

    val settings: ValsaFenSettings
        get() = viewInternal.settings

    /** Call from the activity's onPause(). */
    fun onPause() = viewInternal.onPause()

    /** Call from the activity's onResume(). */
    fun onResume() = viewInternal.onResume()

    /** Call when the view will not be used again, for example from the activity's onDestroy(). */
    fun onDestroy() = viewInternal.onDestroy()
}
