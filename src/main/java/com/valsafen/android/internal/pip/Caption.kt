package com.valsafen.android.internal.pip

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
    private var inPiP = false

    override fun isInPiP(): Boolean = inPiP

    override fun exitPiP() {
        inPiP = false
    }
}
