/*
 * Drives Pointr.start against the local cloud, which refuses every licence, and watches state
 * changes through a listener queue. One test expects validation to be tried and to fail. It then
 * expects stop to reach OFF and drop the site manager. The other test expects an empty key to halt
 * before any validation request is sent.
 */
package com.brabevel.core

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PointrStartTest : SiteTestBase() {

    /**
     * Non-null states are asserted with !!, so a null state delivered to the listener fails the
     * test on the listener's thread.
     */
    private fun listen(pointr: Pointr): LinkedBlockingQueue<Pointr.State> {
        val states = LinkedBlockingQueue<Pointr.State>()
        pointr.addListener(object : PointrListener {
            override fun onStateUpdated(state: Pointr.State?) {
                states.add(state!!)
            }
        })
        return states
    }

    /**
     * Skips intermediate states until the wanted one arrives. A gap of five seconds with no new
     * state throws, so a missing state fails the test instead of blocking it.
     */
    private fun awaitState(states: LinkedBlockingQueue<Pointr.State>, wanted: Pointr.State) {
        while (true) {
            val state = states.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no $wanted reported")
            if (state == wanted) return
        }
    }

    @Test
    fun startEndsInFailedValidationAndStopTurnsItOff() {
        val pointr = Pointr.with(context, params())!!
        val states = listen(pointr)

        pointr.start()

        awaitState(states, Pointr.State.FAILED_VALIDATION)
        assertEquals(Pointr.State.FAILED_VALIDATION, pointr.state)
        // The failure must follow a real validation request to the server.
        assertTrue(cloud.requests.contains("POST /licence/validate"))
        // Managers are handed out in a failure state, but a refused core has no content.
        assertTrue(pointr.siteManager!!.getSites().isEmpty())

        pointr.stop()

        awaitState(states, Pointr.State.OFF)
        assertEquals(Pointr.State.OFF, pointr.state)
        // After stop, no site manager is handed out any more.
        assertNull(pointr.siteManager)
    }

    @Test
    fun emptyLicenceKeyIsNotSet() {
        val pointr = Pointr.with(context, params(licenseKey = ""))!!
        val states = listen(pointr)

        pointr.start()

        awaitState(states, Pointr.State.LICENSE_KEY_NOT_SET)
        assertEquals(Pointr.State.LICENSE_KEY_NOT_SET, pointr.state)
        // An empty key is rejected before the validate endpoint is ever called.
        assertFalse(cloud.requests.contains("POST /licence/validate"))
    }
}
