/*
 * Checks route calculation and live route sessions over the harbour site's graph. Routes between
 * POIs are checked for distance, travel time at 1.4 m/s, direction messages and lift transitions.
 * A session is started after a position has been fed at the cafe. Positions fed at the kiosk and
 * then at the exit must produce a live direction and the Arrived state. A second session is
 * aborted, and its state is read once the data manager's work has drained.
 */
package com.brabevel.core

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedPosition
import com.brabevel.core.util.Utils
import com.brabevel.core.wayfinding.WayfindingRouteInitiator
import com.brabevel.core.wayfinding.model.DirectionMessageType
import com.brabevel.core.wayfinding.model.LiveDirection
import com.brabevel.core.wayfinding.model.LiveDirectionType
import com.brabevel.core.wayfinding.session.RouteSession
import com.brabevel.core.wayfinding.session.RouteSessionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WayfindingTest : SiteTestBase() {

    /**
     * Feeds an indoor position exactly at the POI, on its building and level, with 2 m accuracy.
     */
    private fun feed(pointr: Pointr, site: Site, poi: Poi) {
        pointr.positioningManager!!.feedExternalCalculatedPosition(
            CalculatedPosition(poi.position.lat, poi.position.lon, site, poi.position.building, poi.position.level,
                CalculatedPosition.PositionType.INDOOR, 2.0))
    }

    @Test
    fun routeBetweenTwoPoisAndASessionWithLiveDirections() {
        val pointr = runningPointr()
        val site = loadedHarbour(pointr)
        val poiManager = pointr.poiManager!!
        val cafe = poiManager.getPoiByIdentifier(site, "poi-cafe")!!
        val kiosk = poiManager.getPoiByIdentifier(site, "poi-kiosk")!!
        val exit = poiManager.getPoiByIdentifier(site, "poi-exit-s")!!
        val wayfinding = pointr.wayfindingManager!!

        // Cafe, hall, link, kiosk, exit along the graph: about 80 m.
        val route = wayfinding.calculateRoute(cafe, listOf(exit))
        assertEquals(79.6, route.walkingDistance, 1.0)
        // Travel time in minutes is the distance over 1.4 m/s over 60: 79.6 / 1.4 / 60 is about
        // 0.95 min.
        assertEquals(route.walkingDistance / 1.4 / 60, route.travelTimeInMinutes, 0.01)
        // The distances of the directions add up to the whole walk.
        assertEquals(route.walkingDistance, route.directions.sumOf { it.distanceInMeters.toDouble() }, 0.1)
        assertEquals(DirectionMessageType.FollowTheLine, route.directions.first().messageType)
        assertEquals(DirectionMessageType.Destination, route.directions.last().messageType)
        assertEquals(exit, route.destination)

        // The cafe position is fed before the session starts, so the session has a current
        // position to begin from.
        feed(pointr, site, cafe)
        val session = wayfinding.startRouteSession(listOf(exit), WayfindingRouteInitiator.USER)!!
        val live = LinkedBlockingQueue<LiveDirection>()
        val states = LinkedBlockingQueue<RouteSessionState>()
        session.addListener(object : RouteSession.Listener {
            override fun onRouteSessionCalculatedLiveDirection(routeSession: RouteSession, liveDirection: LiveDirection) {
                live.add(liveDirection)
            }
            override fun onRouteSessionUpdatedState(routeSession: RouteSession, sessionState: RouteSessionState) {
                states.add(sessionState)
            }
        })
        feed(pointr, site, kiosk)
        // At the kiosk the next direction is the destination, about 22 m on.
        var direction = live.poll(5, TimeUnit.SECONDS)!!
        // Directions still more than 30 m from the end are skipped. A null from a timeout throws
        // here and fails the test.
        while (direction.distance > 30) direction = live.poll(5, TimeUnit.SECONDS)!!
        assertEquals(LiveDirectionType.Straight, direction.type)
        assertTrue(direction.distance > 15 && direction.distance < 30)
        feed(pointr, site, exit)
        // Feeding the exit's own position brings the session to Arrived.
        assertEquals(RouteSessionState.Arrived, states.poll(5, TimeUnit.SECONDS))
        assertEquals(RouteSessionState.Arrived, session.state)

        val aborted = wayfinding.startRouteSession(listOf(cafe), WayfindingRouteInitiator.USER)!!
        aborted.abort()
        // Waiting on the data manager lets work queued by the abort settle before the state is
        // read.
        pointr.dataManager!!.waitUntilDone()
        assertEquals(RouteSessionState.Aborted, aborted.state)
    }

    @Test
    fun routeToAnotherLevelTakesTheLift() {
        val pointr = runningPointr()
        val site = loadedHarbour(pointr)
        val poiManager = pointr.poiManager!!
        val cafe = poiManager.getPoiByIdentifier(site, "poi-cafe")!!
        val grill = poiManager.getPoiByIdentifier(site, "poi-grill")!!

        // From the ground floor cafe up the north lift to the first floor grill.
        val route = pointr.wayfindingManager!!.calculateRoute(cafe, listOf(grill))
        // Exactly one direction is a transition; single fails otherwise.
        val lift = route.directions.single { it.isTransition }
        assertEquals(DirectionMessageType.UpwardTransition, lift.messageType)
        assertEquals("North Lift", lift.transitionInfo.name)
        assertEquals("elevator", lift.transitionInfo.typeCode)
        // The lift is counted as a fixed 20 s, with no tolerance.
        assertEquals(20.0, lift.transitionInfo.travelTime, 0.0)
        // The lift direction sits on level 0, and its exit point is on level 1.
        assertEquals(0, lift.position.levelIndex)
        assertEquals(1, route.exitPointOfRouteDirection(lift)!!.levelIndex)
        // The static directions hold just the lift and the arrival.
        assertEquals(listOf(DirectionMessageType.UpwardTransition, DirectionMessageType.Destination),
            route.staticDirections.map { it.messageType })
        // Travel time in seconds is the walk at 1.4 m/s plus the 20 s lift; for example, 28 m
        // gives 20 + 20 = 40 s.
        assertEquals(route.walkingDistance / 1.4 + 20, route.travelTime, 0.01)
        // Every transition node on the route belongs to the lift-north group.
        assertEquals(setOf("lift-north"), route.nodes.filter { it.isTransition }.map { it.transitionInfo.groupId }.toSet())
        // Ahead of the route's start, the hall, lies the lift, east-north-east.
        assertEquals(Math.toRadians(72.0), Utils.getLookAheadAngle(route, 0.2, false), 0.02)
    }

    @Test
    fun aSessionInItsInitialStateReportsInit() {
        // The state's ordinal value must map back to Init.
        assertEquals(RouteSessionState.Init, RouteSessionState.getStateFromOrdinal(RouteSessionState.Init.state))
    }
}
