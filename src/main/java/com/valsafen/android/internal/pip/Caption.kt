package com.valsafen.android.internal.pip

import android.app.Activity
import com.valsafen.android.api.pip.PiPManager
import com.valsafen.android.api.pip.PipConfiguration
import com.valsafen.android.internal.ValsaFenViewInternal
import com.valsafen.android.internal.contentplayer.PlayerImpl

/**
 * Picture-in-picture of one player view, made when the configuration asks for it.
 */
internal class Caption(
    private val player: PlayerImpl,
    private val viewInternal: ValsaFenViewInternal,
    private val configuration: PipConfiguration
) : PiPManager {
    private var exited = false

    /** The view is in picture-in-picture while its activity is, unless [exitPiP] took it out. */
    override fun isInPiP(): Boolean =
        !exited && (viewInternal.view.context as? Activity)?.isInPictureInPictureMode == true

    override fun exitPiP() {
        exited = true
    }
}
