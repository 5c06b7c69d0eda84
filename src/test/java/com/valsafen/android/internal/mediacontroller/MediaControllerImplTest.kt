/*
 * Drives MediaControllerImpl the way the core does. Media buffers are created for MIME types, fMP4
 * resources are appended with callback ids, and then play, seek, remove and end of stream are
 * checked. Completion is reported through the process-wide SharedCallbackHelper listener as (id,
 * error) pairs, which the tests read from a blocking queue. Playback time only advances as the
 * test idles the player thread's looper, so times and frame counts follow directly from the idled
 * durations. A Robolectric H.264 codec copies input to output and counts each frame it decodes.
 */
package com.valsafen.android.internal.mediacontroller

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.internal.lifecycle.LifeCycleDispatcher
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import com.valsafen.mediacodec.event.ErrorEvent
import com.valsafen.mediacodec.event.MediaControllerEventTypes
import com.valsafen.mediacodec.util.SharedCallbackHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The media pipeline as the core drives it: fMP4 init and media segments appended to a buffer are
 * parsed into samples, buffered and played against the clock through the device's decoder; data that does not parse fails its
 * callback and reports an error.
 */
@RunWith(RobolectricTestRunner::class)
class MediaControllerImplTest {
    /**
     * Blocking queue because callbacks can arrive on threads other than the test's, and
     * nextCallback waits on it.
     */
    private val callbacks = LinkedBlockingQueue<Pair<Int, String?>>()
    /**
     * Atomic because the codec callback and the test read and write it from different threads.
     */
    private val decodedFrames = AtomicInteger()
    private lateinit var controller: MediaControllerImpl

    @Before
    fun setUp() {
        // The helper is shared by the whole process, so tearDown clears the listener again.
        // Without that, a later test would feed this queue.
        SharedCallbackHelper.getSharedListenerHelper().setListener { id, error -> callbacks.put(id to error) }
        // The device's H.264 decoder: it passes each frame through.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output ->
            decodedFrames.incrementAndGet()
            output.put(input)
        })
        controller = MediaControllerFactory(LifeCycleDispatcher()).create() as MediaControllerImpl
    }

    @After
    fun tearDown() {
        controller.destroy()
        SharedCallbackHelper.getSharedListenerHelper().setListener(null)
        // Removes the registered decoder so codec setup does not carry over into other tests.
        ShadowMediaCodec.clearCodecs()
    }

    /**
     * Reads a test resource under /engine/. The !! fails the test right away if the file is
     * missing.
     */
    private fun media(name: String) = ByteBuffer.wrap(javaClass.getResourceAsStream("/engine/$name")!!.readBytes())

    /**
     * Returns null after 10 s with no callback, so a missing callback shows up as a mismatch in
     * the list comparisons.
     */
    private fun nextCallback() = callbacks.poll(10, TimeUnit.SECONDS)

    @Test
    fun appendedSegmentsAreBufferedPlayedAndSeeked() {
        val buffer = controller.initialiseMediaBuffer(arrayOf("video/mp4; codecs=\"avc1.42c00a\""))[0] as MediaBufferImpl
        assertEquals(0, controller.readyState)

        buffer.appendInitializer(media("init.mp4"), 1)
        buffer.appendData(media("seg1.m4s"), 2)
        buffer.appendData(media("seg2.m4s"), 3)
        // Callbacks arrive in append order and echo the ids passed in. A null error means the
        // append succeeded.
        assertEquals(listOf(1 to null, 2 to null, 3 to null), List(3) { nextCallback() })

        // Two fragments of ten 0.1 s frames each, one range from 0 to 2 s.
        val buffered = buffer.buffered
        assertEquals(1, buffered.getLength())
        assertEquals(0.0, buffered.getStart(0), 1e-6)
        assertEquals(2.0, buffered.getEnd(0), 1e-6)
        // Ready state goes from 0 to 4 once the appended data covers a range.
        assertEquals(4, controller.readyState)

        val playerLooper = shadowOf(controller.player.thread.looper)
        controller.play()
        // Half a second of looper time moves the clock to 0.5 s. With frames every 0.1 s, the
        // frames at 0.0, 0.1, 0.2, 0.3, 0.4 and 0.5 make six decoded frames.
        playerLooper.idleFor(Duration.ofMillis(500))
        assertEquals(0.5, controller.currentTime, 1e-6)
        // The frames at 0.0 to 0.5 s went through the decoder.
        assertEquals(6, decodedFrames.get())
        assertEquals(64, controller.width)
        assertEquals(48, controller.height)
        assertEquals(0.0, controller.played.getStart(0), 1e-6)
        assertEquals(0.5, controller.played.getEnd(0), 1e-6)

        controller.pause()
        // The seek reports completion under callback id 9 once the player thread has run.
        controller.seek(1.5, 9)
        playerLooper.idle()
        assertEquals(9 to null, nextCallback())
        assertEquals(1.5, controller.currentTime, 1e-6)

        // Played on past the end of the stream, the clock stops at its end.
        buffer.markEndOfStream()
        // Marking end of stream completes under callback id 0.
        assertEquals(0 to null, nextCallback())
        controller.play()
        playerLooper.idleFor(Duration.ofMillis(1000))
        // From 1.5 s, another 1000 ms would reach 2.5 s, but the clock stops at the stream's end
        // of 2.0 s, and the ready state drops to 2.
        assertEquals(2.0, controller.currentTime, 1e-6)
        assertEquals(true, controller.isVideoEndOfStream)
        assertEquals(2, controller.readyState)
    }

    @Test
    fun seekBeforeTheBuffersIsHeldUntilTheyAreMade() {
        controller.seek(1.2, 5)
        // The position is taken at once, but no callback comes yet, because no buffers exist to
        // seek in.
        assertEquals(1.2, controller.currentTime, 1e-6)
        assertEquals(null, callbacks.poll())

        controller.initialiseMediaBuffer(arrayOf("video/mp4"))
        shadowOf(controller.player.thread.looper).idle()
        assertEquals(5 to null, nextCallback())
        assertEquals(1.2, controller.currentTime, 1e-6)
        // The synchronizer keeps time in microseconds, hence the division by 1e6 to compare in
        // seconds.
        assertEquals(1.2, controller.synchronizer.currentTime / 1e6, 1e-6)
    }

    @Test
    fun removingPlayedDataKeepsTheRestPlaying() {
        val buffer = controller.initialiseMediaBuffer(arrayOf("video/mp4"))[0] as MediaBufferImpl
        buffer.appendInitializer(media("init.mp4"), 1)
        buffer.appendData(media("seg1.m4s"), 2)
        buffer.appendData(media("seg2.m4s"), 3)
        assertEquals(3, List(3) { nextCallback() }.size)
        val playerLooper = shadowOf(controller.player.thread.looper)
        controller.play()
        playerLooper.idleFor(Duration.ofMillis(1200))
        // 1200 ms of playback passes the frames at 0.0 through 1.2 s, which makes 13.
        assertEquals(13, decodedFrames.get())

        // Removes data behind the playhead at 1.2 s. The buffered range then starts at 1.0 s while
        // playback goes on.
        buffer.remove(0.0, 1.0)
        assertEquals(1.0, buffer.buffered.getStart(0), 1e-6)
        assertEquals(2.0, buffer.buffered.getEnd(0), 1e-6)
        playerLooper.idleFor(Duration.ofMillis(300))
        // The frames at 1.3, 1.4 and 1.5 s follow.
        assertEquals(16, decodedFrames.get())
    }

    @Test
    fun removingTheTailUpToTheBufferEndShortensTheBuffer() {
        val buffer = controller.initialiseMediaBuffer(arrayOf("video/mp4"))[0] as MediaBufferImpl
        buffer.appendInitializer(media("init.mp4"), 1)
        buffer.appendData(media("seg1.m4s"), 2)
        buffer.appendData(media("seg2.m4s"), 3)
        assertEquals(3, List(3) { nextCallback() }.size)

        buffer.remove(1.0, 2.0)
        assertEquals(1, buffer.buffered.getLength())
        assertEquals(0.0, buffer.buffered.getStart(0), 1e-6)
        // The frames from 1.0 s on are gone.
        assertTrue(buffer.buffered.getEnd(0).toString(), buffer.buffered.getEnd(0) <= 1.0)
    }

    @Test
    fun segmentThatDoesNotParseFailsItsCallbackAndReportsAnError() {
        val errors = CopyOnWriteArrayList<ErrorEvent>()
        controller.addEventListener(MediaControllerEventTypes.ERROR) { errors += it }
        val buffer = controller.initialiseMediaBuffer(arrayOf("video/mp4"))[0] as MediaBufferImpl

        buffer.appendInitializer(media("init.mp4"), 1)
        // A moof box claiming 4 bytes, shorter than its own header.
        buffer.appendData(ByteBuffer.wrap(byteArrayOf(0, 0, 0, 4, 'm'.code.toByte(), 'o'.code.toByte(), 'o'.code.toByte(), 'f'.code.toByte())), 2)

        // The init segment succeeds. The bad segment's callback carries the error text under its
        // own id 2.
        assertEquals(listOf(1 to null, 2 to "Parsing segment ERROR"), List(2) { nextCallback() })
        assertEquals(listOf(ErrorCode.MEDIA_LOAD_ERROR), errors.map { it.code })
        // Nothing from the failed segment is buffered, and the init segment alone adds no range.
        assertEquals(0, buffer.buffered.getLength())
    }
}
