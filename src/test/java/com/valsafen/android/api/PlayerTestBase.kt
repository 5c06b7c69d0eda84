package com.valsafen.android.api

import android.app.Activity
import android.os.Looper
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.player.Player
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import host.media.Decoders
import host.web.MediaServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A player as an app makes it: a ValsaFenView in an activity, with the decoders' stand-in, the test media
 * (src/test/resources/media) as files and on the local web server, and waiting on events with the main looper run.
 */
abstract class PlayerTestBase {
    protected lateinit var activity: Activity
    protected lateinit var view: ValsaFenView
    protected lateinit var player: Player
    protected val media = File(PlayerTestBase::class.java.getResource("/media")!!.toURI())
    protected val server by lazy { MediaServer(media) }
    private var serving = false

    protected open fun config(): ValsaFenConfig = ValsaFenConfig.Builder().autoIntegrations(false).build()

    @Before
    fun makePlayer() {
        Decoders.install()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = ValsaFenView(activity, config())
        activity.setContentView(view)
        player = view.player
    }

    @After
    fun release() {
        if (serving) server.close()
    }

    /** A web source on the licence's domain, served from the media directory. */
    protected fun web(name: String): String = server.url(name).also { serving = true }

    protected fun file(name: String): String = File(media, name).toURI().toString()

    protected fun source(src: String, type: SourceType? = null): SourceDescription =
        SourceDescription.Builder(TypedSource.Builder(src).apply { if (type != null) type(type) }.build()).build()

    /** The events of one type that the player dispatches from now on. */
    protected fun <E : PlayerEvent<E>> record(type: EventType<E>): MutableList<E> =
        mutableListOf<E>().also { events -> player.addEventListener(type) { events.add(it) } }

    /** Runs the main looper, advancing its clock with real time, until [until] holds or [timeoutMs] has passed. */
    protected fun settle(timeoutMs: Long = 10000, until: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!until()) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        return true
    }
}
