/*
 * Feeds external positions to the positioning manager and checks the geofence events that follow.
 * A position inside the cafe area on the north building's ground floor gives an enter event (type
 * 1) and lists the fence as inside. The same latitude and longitude on level 1 gives an exit event
 * (type 2) and empties that list. So a fence is matched by level as well as by coordinates. Events
 * are passed through a blocking queue and awaited for up to 5 seconds each.
 */
package com.brabevel.core

import com.brabevel.core.geofence.GeofenceEvent
import com.brabevel.core.management.GeofenceManager
import com.brabevel.core.positioning.model.CalculatedPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GeofenceTest : SiteTestBase() {

    @Test
    fun enterAndExitEventsForPositionsInsideAndOutside() {
        val pointr = runningPointr()
        val site = loadedHarbour(pointr)
        val north = pointr.siteManager!!.getBuilding(site.identifier, "bld-north")!!
        val ground = north.levels.first { it.index == 0 }
        val geofenceManager = pointr.geofenceManager!!
        val events = LinkedBlockingQueue<GeofenceEvent>()
        geofenceManager.addListener(object : GeofenceManager.Listener {
            override fun onGeofenceManagerGeofenceEvent(geofenceEvent: GeofenceEvent) {
                events.add(geofenceEvent)
            }
        })
        val positioning = pointr.positioningManager!!
        // The site has exactly one beacon geofence, so the events below can only concern it.
        assertEquals(listOf("Cafe Area"), geofenceManager.getBeaconGeofences(site)!!.map { it.name })

        // Inside the cafe area on the north hall's ground floor, then out at its first floor.
        positioning.feedExternalCalculatedPosition(CalculatedPosition(51.50032, -0.10030, site, north, ground))
        // If no event arrives within 5 seconds, poll returns null and the !! fails the test.
        val enter = events.poll(5, TimeUnit.SECONDS)!!
        assertEquals(1, enter.type)
        assertEquals("Cafe Area", enter.geofence.name)
        // insideGeofences is already updated when the enter event is seen, and it holds the
        // fence's identifier.
        assertEquals(listOf("gf-cafe"), geofenceManager.insideGeofences.map { it.identifier })

        // Only the level changes here, from index 0 to 1, which must count as leaving the fence.
        positioning.feedExternalCalculatedPosition(CalculatedPosition(51.50032, -0.10030, site, north, north.levels.first { it.index == 1 }))
        val exit = events.poll(5, TimeUnit.SECONDS)!!
        assertEquals(2, exit.type)
        // The exit event's notification carries the fence identifier as its id.
        assertEquals("gf-cafe", exit.geofenceNotification.id)
        assertTrue(geofenceManager.insideGeofences.isEmpty())
    }
}
