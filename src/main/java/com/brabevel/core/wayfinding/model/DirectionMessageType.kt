/*
 * Lists the direction message kinds that native wayfinding code reports, each with its own integer
 * code. The companion builds a lookup from code to entry once. Its valueOf(Int) resolves codes
 * from native calls and yields null for any code not listed.
 */
package com.brabevel.core.wayfinding.model

import com.brabevel.core.util.JniAccess

/**
 * Direction messages type
 */
@JniAccess(source = ["RouteSession.cpp", "RouteDirection.cpp", "LiveDirection.cpp"])
enum class DirectionMessageType(val type: Int) {
    /**
     * Codes start at -1, so an entry's type is always one less than its ordinal, for example
     * FollowTheLine has type 0 and ordinal 1. Lookups must use type, not ordinal.
     */
    InvalidDirectionType(-1),
    FollowTheLine(0),
    FollowTheLineToTransition(1),
    FollowTheLineToDestination(2),
    TurnLeft(3),
    TurnRight(4),
    TurnBack(5),
    TurnSlightlyLeft(6),
    TurnSlightlyRight(7),
    SameLevelTransition(8),
    DownwardTransition(9),
    UpwardTransition(10),
    InterBuildingTransition(11),
    VirtualInterBuildingTransition(12),
    Destination(13),
    Arrived(14),
    Failed(15),
    GoStraight(16),
    GoStraightToTransition(17),
    GoStraightToDestination(18),
    MoveToCalibrate(19),
    EnterBuilding(20),
    ExitBuilding(21),
    FollowTheLineToDestinationWithName(22),
    GoStraightToDestinationWithName(23),
    ArrivingAtDestination(24),
    ArrivingAtDestinationWithName(25),
    ArrivedAtDestinationWithName(26),
    Transition(27);

    @JniAccess(source = ["RouteSession.cpp", "RouteDirection.cpp", "LiveDirection.cpp"])
    companion object {
        /**
         * With associateBy, a repeated code would keep only the last entry, so every code must
         * stay unique.
         */
        private val map = DirectionMessageType.entries.associateBy(DirectionMessageType::type)

        @JvmStatic
        @JniAccess(source = ["Route.cpp", "LiveDirection.cpp", "RouteSession.cpp", "RouteDirection.cpp"], method = ["Java_com_brabevel_core_wayfinding_model_RouteDirection_getDirectionType0",
            "Java_com_brabevel_core_wayfinding_model_LiveDirection_getDirectionMessageType0"]
        )
        /**
         * Overloads the enum's built-in valueOf(String) by parameter type. An unknown code such as
         * 28 returns null, not an exception.
         */
        fun valueOf(pathDirectionType: Int) = map[pathDirectionType]
    }
}
